/*
 * Gives start and stop calls on an Animatable through the AnimationAction type; kind 0 calls the
 * Animatable directly, while any other kind casts it to AnimatedHolder first.
 */
package unnamed;

import android.graphics.drawable.Animatable;

public final class AnimatableAction extends AnimationAction {

    public final Animatable animatable;
    public final int kind;

    public AnimatableAction(Animatable animatable, int kind) {
        this.kind = kind;
        this.animatable = animatable;
    }

    @Override
    public final void start() {
        switch (this.kind) {
            case 0:
                this.animatable.start();
                break;
            // Any non-zero kind needs an object that is also an AnimatedHolder, or the cast throws
            // ClassCastException.
            default:
                ((AnimatedHolder) this.animatable).start();
                break;
        }
    }

    @Override
    public final void stop() {
        switch (this.kind) {
            case 0:
                this.animatable.stop();
                break;
            default:
                ((AnimatedHolder) this.animatable).stop();
                break;
        }
    }
}
