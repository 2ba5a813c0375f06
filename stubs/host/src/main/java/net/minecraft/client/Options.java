// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.client;

public class Options {
    /**
     * Empty here, unlike the game's full list.
     */
    public KeyMapping[] keyMappings = new KeyMapping[0];
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
