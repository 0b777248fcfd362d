// Stand-in for Citizens' TraitFactory (not the real API): makes traits of the registered classes.
package net.citizensnpcs.api.trait;

import java.util.HashMap;
import java.util.Map;

public class TraitFactory {

    private final Map<Class<?>, TraitInfo> registered = new HashMap<>();

    public void registerTrait(TraitInfo info) {
        registered.put(info.getTraitClass(), info);
    }

    public <T extends Trait> T getTrait(Class<T> type) {
        if (!registered.containsKey(type)) throw new IllegalArgumentException("Trait " + type.getName() + " is not registered");
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create trait " + type.getName(), e);
        }
    }
}
