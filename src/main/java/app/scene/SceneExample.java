/*
 * Runs as a standalone program that exercises the scene classes without a device. main starts
 * libGDX headless, calls run from create and exits afterwards. run fakes an 800 by 600 display and
 * builds a line grid, a textured floor grid, edge lines, and axis and dimension labels under one
 * root around a 2 by 1 by 1 box. It prints vertex counts, label texts, positions, fonts and shared
 * texture users, then removes two objects and prints the counts again.
 */
package app.scene;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.lang.reflect.Proxy;

import app.engine.Engine;
import app.enums.SharedResource;
import app.geometry.BoundingBox;
import app.impl.font.GdxFont;
import app.scene.gizmo.EdgeLines;
import app.scene.grid.FloorGrid;
import app.scene.grid.Text2D;
import app.scene.measure.AxisLabels;
import app.scene.measure.DimensionLabels;
import core.ecs.mesh.MeshComponent;
import core.ecs.mesh.MeshComponents;
import core.ecs.mesh.parts.RenderPart;
import core.ecs.text.TextComponents;
import core.ecs.text.component.TextComponent;
import core.frame.RenderContext;
import core.math.color.Color;
import core.math.spatial.Vec3;

/** Builds a small scene under libGDX's headless backend and prints what the scene code computed. */
public final class SceneExample {

    public static void main(String[] args) {
        new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                run();
                Gdx.app.exit();
            }
        });
    }

    /**
     * The headless backend has no display and no GL: this gives it a screen of width by height,
     * and a GL whose calls draw nothing and answer 0 (fonts load their pages through it), as
     * drawing on a GPU is the renderer's.
     */
    public static void headlessDisplay(int width, int height) {
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }
        };
        // A dynamic proxy implements all of GL20 at once: each call returns 0 when its return type
        // is int, false when boolean, and null otherwise.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, arguments) -> method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? false : null);
    }

    private static MeshComponent mesh(BasicObj obj) {
        // Throws ClassCastException if the object is not a SimpleObj or its mesh entry is not a
        // MeshComponent.
        return (MeshComponent) ((com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj) obj)
                .getComponent(MeshComponents.MESH);
    }

    private static String describe(Text2D label, AxisLabels axis, int i) {
        TextComponent text = (TextComponent) label.getComponent(TextComponents.TEXT);
        // The font is compared by reference: a run using axis.hoverModels[i] reads "hover font",
        // any other reads "axis font", and a null axis adds nothing.
        return String.format("'%s' at (%.1f, %.1f) %s%s", text.getRun(0).getText(), label.position.x, label.position.y,
                label.isVisible() ? "shown" : "hidden",
                axis == null ? "" : text.getRun(0).font == axis.hoverModels[i] ? ", hover font" : ", axis font");
    }

    static void run() {
        // Installed before any object below is built, so textures and fonts made later find a
        // display and GL in place.
        headlessDisplay(800, 600);
        BasicObj root = new BasicObj(null);
        FloorGrid lines = new FloorGrid(root, 10f, 5, FloorGrid.defaultColor);
        // Counts lines as pairs of vertices.
        System.out.printf("Line grid: %d lines of width %.0f%n", mesh(lines).vertexCount() / 2, mesh(lines).lineWidth);

        Vec3 origin = new Vec3(0f, -2f, 0f);
        FloorGrid textured = new FloorGrid(root, 2f, Model3D.Orientation.FLOOR, origin);
        RenderPart.State state = (RenderPart.State) mesh(textured).parts.get(RenderPart.class);
        // origin.y is read after the grid is built, so it shows any change the constructor made to
        // the Vec3 passed in; the GRID count is the number of acquires not yet released.
        System.out.printf("Textured grid: %d corners, origin moved to y=%.1f, render part enabled=%b, grid texture users=%d%n",
                mesh(textured).vertexCount(), origin.y, state.enabled, Engine.resources().users(SharedResource.GRID));

        // A 67 degree view on an 800 by 600 viewport, at (3,0.5,3) looking at (0,0.5,0). The view
        // direction is about (-0.71,0,-0.71), far from every axis, so BoundingBox.computeAxisEdges
        // would keep an edge for x, y and z. update runs after lookAt to rebuild the matrices.
        PerspectiveCamera camera = new PerspectiveCamera(67f, 800f, 600f);
        camera.position.set(3f, 0.5f, 3f);
        camera.lookAt(0f, 0.5f, 0f);
        camera.update();
        // A 2 by 1 by 1 box, matching the texts "2.00", "1.00", "1.00" m and "200", "100", "100"
        // cm given to the labels below.
        BoundingBox box = new BoundingBox(new Vector3(-1f, 0f, -0.5f), new Vector3(1f, 1f, 0.5f));
        EdgeLines edges = new EdgeLines(root, new Color(1f, 0f, 0f, 1f));
        edges.refresh(camera, box, new RenderContext());
        System.out.printf("Edge lines: %d segments drawn%n", mesh(edges.children.get(0)).vertexCount() / 2);

        AxisLabels axis = new AxisLabels(root, new GdxFont(new BitmapFont()), new GdxFont(new BitmapFont()));
        axis.setTexts("2.00", "1.00", "1.00", " m");
        axis.update(camera, edges);
        for (int i = 0; i < 3; i++) {
            System.out.println("Axis label " + "xyz".charAt(i) + ": " + describe(axis.labels[i], axis, i));
        }

        DimensionLabels dimensions = new DimensionLabels(root, new GdxFont(new BitmapFont()), new Color(0f, 0f, 0f, 1f));
        dimensions.setTexts("200", "100", "100", " cm");
        dimensions.update(camera, edges);
        Text2D[] labels = {dimensions.xLabel, dimensions.yLabel, dimensions.zLabel};
        for (int i = 0; i < 3; i++) {
            System.out.println("Dimension label " + "xyz".charAt(i) + ": " + describe(labels[i], null, i));
        }

        dimensions.remove();
        textured.remove();
        // Printed after removing two objects, so the child and user counts can be compared with
        // the ones printed above.
        System.out.printf("After removal: %d objects under the root, grid texture users=%d%n",
                root.children.size(), Engine.resources().users(SharedResource.GRID));
    }
}
