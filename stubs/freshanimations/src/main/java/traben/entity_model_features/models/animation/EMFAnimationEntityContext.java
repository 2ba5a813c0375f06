// Stand-in for the Entity Texture/Model Features mods (Fresh Animations), not the real class: only what
// Shoulder Cats looks up by name. Only the tests put it on the class path.
package traben.entity_model_features.models.animation;

import traben.entity_texture_features.features.state.ETFEntityRenderState;

/** The entity EMF animates while it is rendered, and whether it sits on a shoulder. */
public final class EMFAnimationEntityContext {
    private static ETFEntityRenderState emfState;
    private static boolean onShoulder;

    private EMFAnimationEntityContext() {
    }

    public static ETFEntityRenderState getEmfState() {
        return emfState;
    }

    public static void setCurrentEntityNoIteration(ETFEntityRenderState state) {
        emfState = state;
    }

    public static boolean isOnShoulder() {
        return onShoulder;
    }

    public static void setCurrentEntityOnShoulder(boolean value) {
        onShoulder = value;
    }
}
