// Stand-in for MineColonies's EntityCitizen (host stand-in, not the real game).
package com.minecolonies.core.entity.citizen;

import com.minecolonies.core.colony.CitizenData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A colony citizen; the host places it in a level with its job (e.g. guard), or none. */
public class EntityCitizen extends Mob {
    public static final EntityType<EntityCitizen> TYPE =
            new EntityType<>("minecolonies:citizen", (type, level) -> new EntityCitizen(level, null));

    private final CitizenData citizenData;

    public EntityCitizen(Level level, String job) {
        super(TYPE, level);
        this.citizenData = new CitizenData(job);
    }

    public CitizenData getCitizenData() {
        return citizenData;
    }
}
