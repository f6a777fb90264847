package unnamed;

/** Holds an animation that it starts and stops itself. */
public interface AnimatedHolder {
    void start();

    void stop();
}
