/*
 * Builds a flat reference grid as a scene object in one of two ways. The first constructor gives
 * the engine a textured grid mesh, oriented by a direction vector, and holds the shared grid
 * texture until remove releases it. The second builds the grid from plain line segments on the y =
 * 0 plane: evenly spaced lines plus two accent-coloured axes through the origin. Both constructors
 * end by turning off physics, physical support and selection for the grid.
 */
package app.scene.grid;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.engine.Engine;
import app.engine.log.Log;
import app.engine.mesh.grid.GridMeshBuilder;
import app.enums.PhysicMode;
import app.enums.SharedResource;
import core.ecs.mesh.MeshComponent;
import core.ecs.mesh.MeshComponents;
import core.ecs.mesh.build.wire.LineSetBuilder;
import core.ecs.mesh.parts.RenderPart;
import core.graphics.TextureResource;
import core.math.color.Color;
import core.math.spatial.Vec3;

public class FloorGrid extends SimpleObj {

    public static final Color defaultColor = new Color(1f, 1f, 1f, 1f);
    /**
     * Colour of the two centre axes drawn by the line constructor.
     */
    public static final Color accentColor = new Color(0.223f, 0.905f, 0.094f, 1f);

    /** Set by the textured constructor, which acquires the shared grid texture that remove releases. */
    private boolean textured;

    public FloorGrid(BasicObj rootObj,
                     float size,
                     Model3D.Orientation orientation,
                     Vec3 origin) {
        super(rootObj);
        this.setName("FloorGrid");
        Vec3 direction = new Vec3(0.0F);
        boolean reverse = false;
        // FLOOR and GROUND are handled the same way. Any other value logs an error and keeps a
        // zero direction.
        switch (orientation) {
            case FLOOR:
                // This check runs before origin.y is overwritten below, so the reverse flag still
                // sees the caller's height. For example, origin.y = -3 sets reverse and -0.8 does
                // not.
                if (origin.y < -1) {
                    reverse = true;
                }
                direction.set(Vec3.UNIT_Y);
                // The plane is pinned to y = -0.5 whatever the given height was. The write goes
                // into the caller's origin object, which is then copied into the builder.
                origin.y = -0.5f;
                break;
            case WALL:
                direction.set(Vec3.UNIT_Z);
                // WALL keeps the given height and moves the plane one unit along z.
                origin.z += 1;
                break;
            case GROUND:
                if (origin.y < -1) {
                    reverse = true;
                }
                direction.set(Vec3.UNIT_Y);
                origin.y = -0.5f;
                break;
            default:
                Log.error("[FloorGrid] : Error, orientation not recognized");
        }
        // The texture acquired here is the one remove releases, and the textured flag below ties
        // the two together.
        GridMeshBuilder builder =
                new GridMeshBuilder(
                        25000.0F,
                        25000.0F,
                        direction,
                        (TextureResource) Engine.resources().acquire(SharedResource.GRID),
                        new Vec3(origin),
                        size,
                        reverse
                );

        Engine.attach(this, builder);
        textured = true;

        // After the attach, the mesh's render part is switched off when both the mesh component
        // and that part exist. If either is missing, nothing is changed.
        MeshComponent behaviors = (MeshComponent) this.getComponent(MeshComponents.MESH);
        if (behaviors != null) {
            RenderPart.State part = ((RenderPart.State) behaviors.parts.get(RenderPart.class));
            if (part != null) {
                part.enabled = false;
            }
        }

        this.setPhysicMode(PhysicMode.NO_PHYSIC);
        this.setPhysicalSupport(false);
        this.setSelectable(false);
    }

    @Override
    public void remove() {
        super.remove();
        if (textured) {
            Engine.resources().release(SharedResource.GRID);
        }
    }

    public FloorGrid(BasicObj rootObj,
                     float size,
                     int nbLines,
                     Color color) {
        super(rootObj);
        Vec3 firstPoint = new Vec3(0.0F);
        Vec3 secondPoint = new Vec3(0.0F);
        LineSetBuilder builder = new LineSetBuilder();

        float halfSize = size / 2.0F;
        int nbMajorsX = nbLines;
        int nbMajorsY = nbLines;
        // An odd count is rounded up to the next even one, so that nbMajors / 2 is an exact middle
        // index for the axis. For example, nbLines 3 gives 4 intervals, the same as nbLines 4.
        if (nbLines % 2 != 0) {
            nbMajorsX += 1;
            nbMajorsY += 1;
        }

        // The middle lines are skipped; they are drawn below as the axes.
        for(int i = 0; i < nbMajorsX + 1; ++i) {
            if (i != nbMajorsX / 2) {
                // Lines step by size / nbMajors from -halfSize to +halfSize. With size 10 and
                // nbLines 3 the step is 2.5, giving z = -5, -2.5, 2.5 and 5, with 0 skipped. With
                // nbLines 0 the loop runs once, at i = 0, which is the skipped middle, so the
                // division is never evaluated.
                float z = halfSize / (nbMajorsX / 2.0F) * i - halfSize;
                firstPoint.set(-halfSize, 0.0F, z);
                secondPoint.set(halfSize, 0.0F, z);
                builder.addLine(firstPoint, secondPoint, color);
            }
        }

        for(int i = 0; i < nbMajorsY + 1; ++i) {
            if (i != nbMajorsY / 2) {
                // Same spacing as above, for the lines that run along z at each x.
                float x = halfSize / (nbMajorsY / 2.0F) * i - halfSize;
                firstPoint.set(x, 0.0F, halfSize);
                secondPoint.set(x, 0.0F, -halfSize);
                builder.addLine(firstPoint, secondPoint, color);
            }
        }

        firstPoint.set(-halfSize, 0.0F, 0.0F);
        secondPoint.set(halfSize, 0.0F, 0.0F);
        // The axes are drawn last, in accentColor, over the places left empty by the skipped
        // middle lines.
        builder.addLine(new Vec3(firstPoint), new Vec3(secondPoint), accentColor);

        firstPoint.set(0.0F, 0.0F, halfSize);
        secondPoint.set(0.0F, 0.0F, -halfSize);
        builder.addLine(new Vec3(firstPoint), new Vec3(secondPoint), accentColor);

        // The width is set before the builder is handed to the engine.
        builder.lineWidth = 5.0F;
        Engine.attach(this, builder);
        // This constructor acquires no texture, so textured stays false and remove releases
        // nothing.
        this.setPhysicalSupport(false);
        this.setPhysicMode(PhysicMode.NO_PHYSIC);
        this.setSelectable(false);
    }
}
