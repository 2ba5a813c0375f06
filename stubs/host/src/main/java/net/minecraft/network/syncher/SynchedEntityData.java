// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Values of an entity kept by id; ids are numbered per class, after those of its superclasses. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID_BY_CLASS = new HashMap<>();

    private final Object[] values;
    private final boolean[] dirty;

    private SynchedEntityData(Object[] values) {
        this.values = values;
        this.dirty = new boolean[values.length];
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            Integer last = LAST_ID_BY_CLASS.get(type);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        LAST_ID_BY_CLASS.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    /**
     * Unlike the real data, no entity is told of a change.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (values[accessor.id()] == null) {
            throw new IllegalArgumentException("Data id " + accessor.id() + " was never defined");
        }
        if (!Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            dirty[accessor.id()] = true;
        }
    }

    /** The values changed since the last call, for the clients that see the entity. */
    public List<DataValue<?>> packDirty() {
        // Gives an empty list when nothing changed, where the real one gives null.
        List<DataValue<?>> changed = new ArrayList<>();
        for (int id = 0; id < values.length; id++) {
            if (dirty[id]) {
                dirty[id] = false;
                changed.add(new DataValue<>(id, values[id]));
            }
        }
        return changed;
    }

    /** Takes the values the server sent. */
    public void assignValues(List<DataValue<?>> changed) {
        for (DataValue<?> value : changed) {
            values[value.id()] = value.value();
        }
    }

    public record DataValue<T>(int id, T value) {
    }

    public static class Builder {
        private final Object[] values = new Object[256];

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values[accessor.id()] != null) {
                throw new IllegalArgumentException("Duplicate data id " + accessor.id());
            }
            values[accessor.id()] = value;
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
