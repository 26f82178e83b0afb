/*
 * Exercises the scene's grids, edge lines and labels under a headless libGDX application, checking
 * the meshes and text they store on scene objects. Each test builds its objects under a fresh root
 * and reads them back through the mesh and text keys. Cameras are set for an 800x600 screen so
 * that projections are predictable. Textured grids are removed again because their texture is
 * shared and its users are counted.
 */
package app.scene

import app.engine.Engine
import app.engine.log.Log
import app.enums.SharedResource
import app.geometry.BoundingBox
import app.impl.font.GdxFont
import app.scene.gizmo.EdgeLines
import app.scene.gizmo.LineLayer
import app.scene.grid.FloorGrid
import app.scene.grid.Text2D
import app.scene.measure.AxisLabels
import app.scene.measure.DimensionLabels
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import core.ecs.mesh.MeshComponent
import core.ecs.mesh.MeshComponents
import core.ecs.mesh.parts.RenderPart
import core.ecs.text.TextComponents
import core.ecs.text.component.TextComponent
import core.frame.RenderContext
import core.graphics.TextureResource
import core.math.color.Color
import core.math.spatial.Vec3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

class SceneTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun headless() {
            // Creates the headless application once for the class, before any libGDX object is
            // made. The 800 by 600 display matches the viewport of the camera helper and the
            // projection in the label test.
            HeadlessApplication(object : ApplicationAdapter() {})
            SceneExample.headlessDisplay(800, 600)
        }
    }

    private val root = BasicObj(null)
    /**
     * A box 2 wide, 1 high and 1 deep, standing on y = 0 and centred on x and z.
     */
    private val box = BoundingBox(Vector3(-1f, 0f, -0.5f), Vector3(1f, 1f, 0.5f))

    private fun mesh(obj: BasicObj) = (obj as SimpleObj).getComponent(MeshComponents.MESH) as MeshComponent
    private fun Text2D.run() = (getComponent(TextComponents.TEXT) as TextComponent).getRun(0)

    /** A camera of an 800x600 screen at from, looking at to. */
    private fun camera(from: Vector3, to: Vector3, up: Vector3 = Vector3.Y) = PerspectiveCamera(67f, 800f, 600f).apply {
        position.set(from)
        this.up.set(up)
        // lookAt reads the up vector, so up is set first; update then recomputes the matrices that
        // project uses.
        lookAt(to)
        update()
    }

    @Test
    fun aLineGridRoundsAnOddCountUpAndKeepsOnlyItsAxesForNoLines() {
        // Five lines round up to six each way, plus the two axes, which makes 14 lines of two
        // vertices. The first vertex has z = -5, minus half of the size 10, and the line width is
        // 5.
        val five = mesh(FloorGrid(root, 10f, 5, FloorGrid.defaultColor))
        assertEquals(6 * 2 + 2, five.vertexCount() / 2)
        assertEquals(-5f, five.vertices[2], 0f)
        assertEquals(5f, five.lineWidth, 0f)
        // With no lines only the two axes remain: 4 vertices, so 2 lines.
        assertEquals(2, mesh(FloorGrid(root, 10f, 0, FloorGrid.defaultColor)).vertexCount() / 2)
    }

    @Test
    fun aTexturedGridLiesOnItsOrientationWithItsRenderPartOff() {
        val origin = Vec3(0f, -2f, 0f)
        val grid = FloorGrid(root, 2f, Model3D.Orientation.FLOOR, origin)
        val mesh = mesh(grid)
        assertFalse((mesh.parts[RenderPart::class.java] as RenderPart.State).enabled)
        // The constructor changes the origin passed in, moving its y from -2 to -0.5, so the
        // caller's Vec3 is not left as it was.
        assertEquals(-0.5f, origin.y, 0f)
        assertTrue((0 until 4).all { mesh.vertices[it * 3 + 1] == -0.5f })
        assertFalse(grid.isSelectable || grid.isPhysicalSupport)
        grid.remove()
    }

    @Test
    fun anUnknownOrientationIsLoggedAndLeavesTheGridFlat() {
        val grid = FloorGrid(root, 2f, Model3D.Orientation.FREE, Vec3(1f))
        // FREE is not an orientation the grid handles. The grid logs this exact error and leaves
        // every vertex at the origin, (1, 1, 1).
        assertEquals("[FloorGrid] : Error, orientation not recognized", Log.errors.last())
        assertTrue(mesh(grid).vertices.all { it == 1f })
        grid.remove()
    }

    @Test
    fun theGridTextureIsFreedOnlyAfterTheLastGridGoes() {
        val users = Engine.resources().users(SharedResource.GRID)
        val first = FloorGrid(root, 2f, Model3D.Orientation.FLOOR, Vec3(0f))
        val second = FloorGrid(root, 2f, Model3D.Orientation.WALL, Vec3(0f))
        // The one texture both textured grids share, taken from the first grid's mesh parts.
        val texture = mesh(first).parts[TextureResource::class.java] as TextureResource
        first.remove()
        FloorGrid(root, 10f, 2, FloorGrid.defaultColor).remove()
        assertFalse(texture.isDisposed)
        second.remove()
        // Once the last textured grid is gone, the user count is back to where it started and the
        // texture is disposed.
        assertEquals(users, Engine.resources().users(SharedResource.GRID))
        assertTrue(texture.isDisposed)
    }

    @Test
    fun edgeLinesDrawTheBoxEdgesInOneLayerAndGiveTheCameraOneEdgePerAxis() {
        val edges = EdgeLines(root, Color(1f, 0f, 0f, 1f))
        val camera = camera(Vector3(3f, 2f, 3f), Vector3(0f, 0.5f, 0f))
        // The edges are refreshed twice, the second time with a flat box of zero height, and must
        // still use a single line layer.
        edges.refresh(camera, box, RenderContext())
        edges.refresh(camera, BoundingBox(Vector3(-1f, 0f, -1f), Vector3(1f, 0f, 1f)), RenderContext())
        val layers = edges.children.filterIsInstance<LineLayer>()
        assertEquals(1, layers.size)
        assertEquals(8, mesh(layers[0]).vertexCount() / 2)
        // getHits gives one slot per axis. Slot 1 stays null for this flat box, while slots 0 and
        // 2 start at opposite corners, (-1, 0, 1) and (1, 0, -1).
        val hits = edges.getHits(camera)
        assertNull(hits.get(1))
        assertEquals(Vector3(-1f, 0f, 1f), hits.get(0).start)
        assertEquals(Vector3(1f, 0f, -1f), hits.get(2).start)
    }

    @Test
    fun textMeasuresItselfAndKeepsItsBoundsCenteredOnItsPosition() {
        val font = GdxFont(BitmapFont())
        val text = Text2D(root, "", font)
        text.setText("120 cm")
        assertEquals(font.measure("120 cm").x, text.width, 0f)
        assertTrue(text.width > 0f && text.height > 0f)
        text.setPosition(100f, 50f)
        // Bounds are centred on the position, so bounds.x = 100 - width / 2, while the run keeps
        // the given x of 100.
        assertEquals(100f - text.width / 2, text.bounds.x, 0.001f)
        assertEquals(100f, text.run().position.x, 0f)
        text.setColor(Color(0f, 0f, 1f, 1f))
        assertEquals(com.badlogic.gdx.graphics.Color.BLUE, font.bitmapFont.color)
    }

    @Test
    fun anAxisLabelTakesTheHoverFontOverTheBoxAndHidesWithoutAnEdge() {
        val axis = AxisLabels(root, GdxFont(BitmapFont()), GdxFont(BitmapFont()))
        axis.setTexts("2", "1", "1", " m")
        val level = camera(Vector3(0f, 0.5f, 5f), Vector3(0f, 0.5f, 0f))
        // Seen level from the front, a segment across the box at y = 0.5 overlaps the box, and its
        // label takes the hover font.
        axis.placeLabel(level, Segment(Vector3(-1f, 0.5f, 0f), Vector3(1f, 0.5f, 0f)), box, 0)
        assertSame(axis.hoverModels[0], axis.labels[0].run().font)
        axis.placeLabel(level, Segment(Vector3(3f, 0.5f, 0f), Vector3(4f, 0.5f, 0f)), box, 0)
        assertSame(axis.axisModels[0], axis.labels[0].run().font)
        assertTrue(axis.labels[0].isVisible)
        axis.placeLabel(camera(Vector3(0f, 0f, 5f), Vector3(0f, 0f, 0f)), Segment(Vector3(-1f, 0.5f, 0f), Vector3(1f, 0.5f, 0f)), box, 0)
        assertSame(axis.hoverModels[0], axis.labels[0].run().font)

        val edges = EdgeLines(root, Color())
        edges.refresh(level, box, RenderContext())
        // Looking straight down with -z as up, label 1 has no edge to attach to and is hidden,
        // while label 0 stays visible.
        axis.update(camera(Vector3(0f, 10f, 0f), Vector3(0f, 0f, 0f), up = Vector3(0f, 0f, -1f)), edges)
        assertFalse(axis.labels[1].isVisible)
        assertTrue(axis.labels[0].isVisible)
    }

    @Test
    fun aDimensionLabelIsPushedAwayFromTheBoxByItsWidthWhenLeft() {
        val labels = DimensionLabels(root, GdxFont(BitmapFont()), Color())
        labels.setTexts("200", "100", "100", " cm")
        val camera = camera(Vector3(0f, 0f, 5f), Vector3(0f, 0f, 0f))
        val segment = Segment(Vector3(0f, -1f, 0f), Vector3(0f, 1f, 0f))
        val middle = camera.project(Vector3(0f, 0f, 0f), 0f, 0f, 800f, 600f)
        labels.placeLabel(camera, Vector2(middle.x + 100f, middle.y), segment, labels.xLabel)
        // With the anchor to the right, the label is placed left of the segment at middle - 40 -
        // its width, so its right end keeps a 40-pixel gap.
        assertEquals(middle.x - 40f - labels.xLabel.width, labels.xLabel.position.x, 0.01f)
        labels.placeLabel(camera, Vector2(middle.x - 100f, middle.y), Segment(Vector3(0f, -1f, 0f), Vector3(0f, 1f, 0f)), labels.yLabel)
        assertEquals(middle.x + 40f, labels.yLabel.position.x, 0.01f)
        // Without a segment, the label is hidden.
        labels.placeLabel(camera, Vector2(), null, labels.zLabel)
        assertFalse(labels.zLabel.isVisible)
    }
}
