// Stand-in for the Entity Texture/Model Features mods (Fresh Animations), not the real class: only what
// Shoulder Cats looks up by name. Only the tests put it on the class path.
package traben.entity_texture_features.features.state;

/** What ETF knows of the entity being rendered. */
public final class ETFEntityRenderState {
    private final Object entity;

    private ETFEntityRenderState(Object entity) {
        this.entity = entity;
    }

    public static ETFEntityRenderState forEntity(Object entity) {
        return new ETFEntityRenderState(entity);
    }

    public Object entity() {
        return entity;
    }
}
