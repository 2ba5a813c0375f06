// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Cat extends TamableAnimal {
    private Holder.Reference<CatVariant> variant = CatVariants.get(Identifier.withDefaultNamespace("tabby"));
    private DyeColor collarColor = DyeColor.RED;

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Hands straight to Mob, so every interaction gives PASS; Minecraft's cat handles taming,
        // feeding, sitting and collar dyeing here.
        return super.mobInteract(player, hand);
    }

    public Holder<CatVariant> getVariant() {
        return variant;
    }

    public void setVariant(Holder.Reference<CatVariant> variant) {
        this.variant = variant;
    }

    public DyeColor getCollarColor() {
        return collarColor;
    }

    public void setCollarColor(DyeColor collarColor) {
        this.collarColor = collarColor;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("variant", variant.key().toString());
        output.putInt("CollarColor", collarColor.getId());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        variant = CatVariants.get(Identifier.tryParse(input.getStringOr("variant", "minecraft:tabby")));
        collarColor = DyeColor.byId(input.getIntOr("CollarColor", DyeColor.RED.getId()));
    }
}
