package unnamed;

/** Starts and stops an animation. */
public abstract class AnimationAction {
    public abstract void start2();

    public abstract void stop2();
}
