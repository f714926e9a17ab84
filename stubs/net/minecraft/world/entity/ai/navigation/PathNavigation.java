// Stand-in for Minecraft's PathNavigation (host stand-in, not the real game).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Walks its mob in a straight line to a goal (no pathfinding). */
public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo: sets the goal; always reachable in the flat world. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.goal = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    /** Host (the game's tick): one step of speed times 0.25 blocks toward the goal, which is cleared on arrival. */
    public void tick() {
        if (goal == null) return;
        double step = speed * 0.25;
        double dx = goal.x - mob.m_20185_();
        double dy = goal.y - mob.m_20186_();
        double dz = goal.z - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance <= step) {
            mob.m_6034_(goal.x, goal.y, goal.z);
            goal = null;
        } else {
            double f = step / distance;
            mob.m_6034_(mob.m_20185_() + dx * f, mob.m_20186_() + dy * f, mob.m_20189_() + dz * f);
        }
    }
}
