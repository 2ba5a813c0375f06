package com.zalrario.shouldercats.network;

import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Full left and right shoulder state sent from server to client after each shoulder action,
 * replacing what the client had.
 */
public final class ShoulderCatSnapshotPayload implements class_8710 {
    public static final class_8710.class_9154<ShoulderCatSnapshotPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("shouldercats", "shoulder_cat_snapshot"));
    /**
     * Field order here must match encode exactly: texture, collar colour, baby flag, name for the
     * left side, then the same four for the right.
     */
    public static final class_9139<class_9129, ShoulderCatSnapshotPayload> CODEC = new class_9139<>() {
        @Override
        public ShoulderCatSnapshotPayload decode(class_9129 buf) {
            return new ShoulderCatSnapshotPayload(
                buf.method_19772(),
                buf.method_10816(),
                buf.readBoolean(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_10816(),
                buf.readBoolean(),
                buf.method_19772()
            );
        }

        @Override
        public void encode(class_9129 buf, ShoulderCatSnapshotPayload payload) {
            // Strings and varints are written without field tags, so adding or reordering a field
            // breaks decoding on any peer still using the old order.
            buf.method_10814(payload.leftTexture);
            buf.method_10804(payload.leftCollarColorId);
            buf.method_52964(payload.leftBaby);
            buf.method_10814(payload.leftName);
            buf.method_10814(payload.rightTexture);
            buf.method_10804(payload.rightCollarColorId);
            buf.method_52964(payload.rightBaby);
            buf.method_10814(payload.rightName);
        }
    };

    private final String leftTexture;
    private final int leftCollarColorId;
    private final boolean leftBaby;
    private final String leftName;
    private final String rightTexture;
    private final int rightCollarColorId;
    private final boolean rightBaby;
    private final String rightName;

    public ShoulderCatSnapshotPayload(
        String leftTexture,
        int leftCollarColorId,
        boolean leftBaby,
        String leftName,
        String rightTexture,
        int rightCollarColorId,
        boolean rightBaby,
        String rightName
    ) {
        // Normalising here means no field can be null once built, so encode never writes a null
        // string.
        this.leftTexture = normalize(leftTexture);
        this.leftCollarColorId = leftCollarColorId;
        this.leftBaby = leftBaby;
        this.leftName = normalize(leftName);
        this.rightTexture = normalize(rightTexture);
        this.rightCollarColorId = rightCollarColorId;
        this.rightBaby = rightBaby;
        this.rightName = normalize(rightName);
    }

    /**
     * Copies the holder's current values; null texture or name values become empty strings in the
     * payload.
     */
    public static ShoulderCatSnapshotPayload from(CatShoulderDataHolder holder) {
        return new ShoulderCatSnapshotPayload(
            holder.shouldercats$getLeftTexturePath(),
            holder.shouldercats$getLeftCollarColorId(),
            holder.shouldercats$isLeftBaby(),
            holder.shouldercats$getLeftName(),
            holder.shouldercats$getRightTexturePath(),
            holder.shouldercats$getRightCollarColorId(),
            holder.shouldercats$isRightBaby(),
            holder.shouldercats$getRightName()
        );
    }

    /**
     * Overwrites both shoulders on the holder, so a side sent as empty replaces whatever was
     * there.
     */
    public void applyTo(CatShoulderDataHolder holder) {
        holder.shouldercats$setLeftSnapshot(leftTexture, leftCollarColorId, leftBaby, leftName);
        holder.shouldercats$setRightSnapshot(rightTexture, rightCollarColorId, rightBaby, rightName);
    }

    @Override
    public class_8710.class_9154<ShoulderCatSnapshotPayload> method_56479() {
        return TYPE;
    }

    // Strings are written to the buffer, so null becomes empty.
    private static String normalize(String value) {
        return value == null ? "" : value;
    }
}
