// Stand-in for Mini Me Pets, not the real mod: only what Shoulder Cats looks up by name, doing the plain
// work of filling the profile caches. The tests and the MiniMePets visual test put it on the class path.
package dev.tr7zw.minimepets;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The profile caches, by pet name and by profile id. Mojang's profile servers cannot be reached here, so
 * each name gets an offline profile whose skin URL is made from the name.
 */
public final class MiniMeHandler {
    public static final Map<String, UUID> nameCache = new ConcurrentHashMap<>();
    public static final Map<UUID, GameProfile> cachedProfiles = new ConcurrentHashMap<>();

    private MiniMeHandler() {
    }

    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof TamableAnimal pet && pet.isTame() && pet.hasCustomName()) {
                nameCache.computeIfAbsent(pet.getName().getString(), MiniMeHandler::cacheOfflineProfile);
            }
        }
    }

    private static UUID cacheOfflineProfile(String name) {
        // This is Minecraft's own scheme for offline player ids, so a name always gives the same
        // id.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        String url = "http://textures.minecraft.net/texture/" + URLEncoder.encode(name, StandardCharsets.UTF_8);
        String textures = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
        PropertyMap properties = new PropertyMap();
        properties.put("textures", new Property("textures",
                Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8))));
        cachedProfiles.put(id, new GameProfile(id, name, properties));
        return id;
    }
}
