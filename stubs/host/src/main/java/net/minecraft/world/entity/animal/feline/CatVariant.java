// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.ClientAsset;

public record CatVariant(ClientAsset.ResourceTexture adultAssetInfo, ClientAsset.ResourceTexture babyAssetInfo) {
    public ClientAsset.ResourceTexture assetInfo(boolean baby) {
        return baby ? babyAssetInfo : adultAssetInfo;
    }
}
