// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client.resources;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import com.google.common.hash.Hashing;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/** Player skins, from the skin URL in a profile's textures property. The stand-in downloads nothing. */
public class SkinManager {
    /**
     * The profile's skin, named as the game names the skins it downloads; empty without a skin. A textures
     * value that is no skin fails the future, as a failed download does.
     */
    public CompletableFuture<Optional<PlayerSkin>> get(GameProfile profile) {
        // Runs on the calling thread, so the future is done on return; the real manager loads in
        // the background.
        return CompletableFuture.supplyAsync(
                () -> profile.properties().get("textures").stream().findFirst().flatMap(SkinManager::skin), Runnable::run);
    }

    private static Optional<PlayerSkin> skin(Property textures) {
        String json = new String(Base64.getDecoder().decode(textures.value()), StandardCharsets.UTF_8);
        JsonObject skin = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
        if (skin == null) {
            return Optional.empty();
        }
        String url = skin.get("url").getAsString();
        boolean slim = skin.has("metadata") && "slim".equals(skin.getAsJsonObject("metadata").get("model").getAsString());
        return Optional.of(new PlayerSkin(Identifier.withDefaultNamespace("skins/" + Hashing.sha1().hashString(url, StandardCharsets.UTF_8)),
                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE));
    }
}
