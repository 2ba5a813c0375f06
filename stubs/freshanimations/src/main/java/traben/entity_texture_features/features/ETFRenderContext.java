// Stand-in for the Entity Texture/Model Features mods (Fresh Animations), not the real class: only what
// Shoulder Cats looks up by name. Only the tests put it on the class path.
package traben.entity_texture_features.features;

import traben.entity_texture_features.features.state.ETFEntityRenderState;

/** The entity ETF picks textures for while it is rendered. */
public final class ETFRenderContext {
    private static ETFEntityRenderState currentEntity;

    private ETFRenderContext() {
    }

    public static ETFEntityRenderState getCurrentEntityState() {
        return currentEntity;
    }

    public static void setCurrentEntity(ETFEntityRenderState entity) {
        currentEntity = entity;
    }
}
