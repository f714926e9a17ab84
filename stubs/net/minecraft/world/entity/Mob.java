// Stand-in for Minecraft's Mob (host stand-in, not the real game).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** A mob: no AI of its own; each tick it walks toward its navigation goal. */
public class Mob extends LivingEntity {
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean persistenceRequired;
    private LivingEntity target;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** finalizeSpawn: the stand-in rolls no equipment or attributes, so the group data just goes through. */
    public SpawnGroupData m_6518_(ServerLevel level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }

    /** setPersistenceRequired */
    public void m_21530_() {
        persistenceRequired = true;
    }

    /** setTarget */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /** getLookControl */
    public LookControl m_21563_() {
        return lookControl;
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return navigation;
    }

    @Override
    public void tick() {
        navigation.tick();
    }
}
