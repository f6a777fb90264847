package unnamed;

/** Starts and stops an animation. */
public abstract class AnimationAction {
    public abstract void start();

    public abstract void stop();
}
