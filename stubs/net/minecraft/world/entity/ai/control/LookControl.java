// Stand-in for Minecraft's LookControl (host stand-in, not the real game).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Records where its mob wants to look (the stand-in doesn't turn mobs). */
public class LookControl {
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public LookControl(Mob mob) {
    }

    /** setLookAt a point; the turn speeds only matter for turning. */
    public void m_24950_(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
    }

    /** setLookAt an entity */
    public void m_24960_(Entity entity, float yawSpeed, float pitchSpeed) {
        m_24950_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), yawSpeed, pitchSpeed);
    }
}
