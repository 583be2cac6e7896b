/*
 * JUnit tests that start each program through its main and drive it as a user would: they click
 * menu items on the event thread, dispatch mouse events straight to the display, and move the real
 * pointer with a Robot. Results are read back from the window list, the label, the cursor and an
 * off-screen paint of the display. Each test begins with start, which finds the window that main
 * opened by comparing the window list before and after. Pixel helpers locate white areas and lone
 * icons by colour, so the tests do not depend on where icons are placed.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Drives both programs as a user does: through main, the menu items and mouse events on the
 * display, reading the windows, the label, the cursor and the painted display. No test closes the
 * last window of a program, since that ends the JVM.
 */
class MouseToolsTest {

    /**
     * WHITE doubles as the mask for the 24 RGB bits, and rgb applies it, so pixel values compare
     * against these constants without the alpha byte.
     */
    static final int WHITE = 0xFFFFFF, BLACK = 0;

    @ParameterizedTest
    @ValueSource(classes = { MouseToolsFrame.class, MouseToolsFrameFinal.class })
    void startShowsWindowWithDisplayAndLabel(Class<?> program) throws Exception {
        JFrame w = start(program);
        assertEquals("Mouse Tools", w.getTitle());
        assertTrue(w.isShowing());
        // The display is the component in the CENTER of the content pane's BorderLayout, as
        // display looks it up.
        assertEquals(new Dimension(800, 600), display(w).getSize());
        assertEquals("Welcome to MouseTools", label(w).getText());
        snapshot(display(w)); // fails unless the icons are painted
        if (program == MouseToolsFrameFinal.class)
            assertTrue(item(w, "Curve").isSelected());
    }

    @ParameterizedTest
    @ValueSource(classes = { MouseToolsFrame.class, MouseToolsFrameFinal.class })
    void newOpensWindowOffsetFromPrevious(Class<?> program) throws Exception {
        JFrame w = start(program);
        // Measured before New so that the same Robot screen point can be compared in both windows.
        Point underPointer = pointerOnDisplay(w);
        // The windows present before New, so that newWindow picks only the one New creates.
        List<Window> before = Arrays.asList(Window.getWindows());
        edt(() -> { item(w, "New").doClick(); return null; });
        JFrame made = newWindow(program, before);
        // The same screen point lies 35 left and 25 up in the new window's display.
        assertEquals(new Point(underPointer.x - 35, underPointer.y - 25), pointerOnDisplay(made));
    }

    @ParameterizedTest
    @ValueSource(classes = { MouseToolsFrame.class, MouseToolsFrameFinal.class })
    void closeDisposesOnlyThatWindow(Class<?> program) throws Exception {
        JFrame other = start(program);
        JFrame w = start(program);
        edt(() -> { item(w, "Close").doClick(); return null; });
        // An empty task returns only after everything queued ahead of it on the event thread has
        // run, so any work Close queued is finished before the checks.
        edt(() -> null);
        assertFalse(w.isDisplayable());
        assertTrue(other.isShowing());
    }

    @ParameterizedTest
    @ValueSource(classes = { MouseToolsFrame.class, MouseToolsFrameFinal.class })
    void quitAsksWithManyWindowsAndNoKeepsThemOpen(Class<?> program) throws Exception {
        start(program);
        JFrame w = start(program);
        // Counts every displayable window of this class, including those earlier tests left open,
        // since the dialog's message is expected to report that count.
        long open = openWindows(program);
        // invokeLater rather than edt: if Quit shows a modal dialog, doClick does not return until
        // it closes, so invokeAndWait would block the test thread.
        SwingUtilities.invokeLater(() -> item(w, "Quit").doClick());
        JDialog dialog = null;
        // Polls up to 100 times, 50 ms apart, so the dialog gets about 5 seconds to appear.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            dialog = edt(() -> (JDialog) Arrays.stream(Window.getWindows())
                    .filter(d -> d instanceof JDialog && d.isShowing()).findFirst().orElse(null));
        }
        assertNotNull(dialog, "no confirm dialog");
        JDialog d = dialog;
        String text = edt(() -> find(d, JOptionPane.class).getMessage().toString());
        assertTrue(text.startsWith("There are " + open + " open windows"), text);
        edt(() -> { find(d, AbstractButton.class, "No").doClick(); return null; });
        edt(() -> null);
        assertFalse(d.isShowing());
        // An unchanged count shows that answering No closed no window.
        assertEquals(open, openWindows(program));
    }

    /**
     * Each case gives a program and the menu items to click before drawing. An empty array keeps
     * the starting tool, and the last case switches away from Curve and back again.
     */
    static Stream<Arguments> curveTools() {
        return Stream.of(Arguments.of(MouseToolsFrame.class, new String[0]),
                Arguments.of(MouseToolsFrameFinal.class, new String[0]),
                Arguments.of(MouseToolsFrameFinal.class, new String[] { "Filled Rect", "Curve" }));
    }

    @ParameterizedTest
    @MethodSource("curveTools")
    void curveDragDrawsBlackAlongPath(Class<?> program, String[] tools) throws Exception {
        JFrame w = start(program);
        for (String tool : tools)
            edt(() -> { item(w, tool).doClick(); return null; });
        JComponent d = display(w);
        // The drag runs along row p.y+5, the middle of a white 200x11 area. Points are checked
        // every 10 px from p.x to p.x+200, 21 in all, so the gaps between drag points must be
        // drawn too.
        Point p = findWhite(snapshot(d), 200, 11);
        int y = p.y + 5;
        drag(d, p.x, y, p.x + 50, y, p.x + 120, y, p.x + 200, y);
        BufferedImage after = snapshot(d);
        for (int x = p.x; x <= p.x + 200; x += 10)
            assertEquals(BLACK, rgb(after, x, y), "at x=" + x);
    }

    @Test
    void mousePositionShownInLabelUntilMouseLeaves() throws Exception {
        JFrame w = start(MouseToolsFrameFinal.class);
        JComponent d = display(w);
        // Each label is read in the same event-thread task as its event, so no real event comes between.
        assertEquals("(x,y) = (123,45)",
                edt(() -> { move(d, MouseEvent.MOUSE_MOVED, 123, 45); return label(w).getText(); }));
        assertEquals("(x,y) = (7,8)",
                edt(() -> { move(d, MouseEvent.MOUSE_DRAGGED, 7, 8); return label(w).getText(); }));
        // Exiting the display restores the welcome text.
        assertEquals("Welcome to MouseTools",
                edt(() -> { move(d, MouseEvent.MOUSE_EXITED, 0, 0); return label(w).getText(); }));
    }

    @Test
    void filledRectDragUpLeftFillsRectangleOnRelease() throws Exception {
        JFrame w = start(MouseToolsFrameFinal.class);
        edt(() -> { item(w, "Filled Rect").doClick(); return null; });
        JComponent d = display(w);
        // The press is at (120,80) from p and the release at (20,20), up and left of it, so the
        // filled rectangle spans x 20..120 and y 20..80. Inside samples lie just within that span;
        // outside samples sit at 10, 130 or 90.
        Point p = findWhite(snapshot(d), 140, 100);
        drag(d, p.x + 120, p.y + 80, p.x + 70, p.y + 50, p.x + 20, p.y + 20);
        // Back to Curve, so what shows is the canvas, not the rectangle the tool paints itself.
        edt(() -> { item(w, "Curve").doClick(); return null; });
        BufferedImage after = snapshot(d);
        for (int[] in : new int[][] { { 22, 22 }, { 117, 77 }, { 70, 50 }, { 22, 77 }, { 117, 22 } })
            assertEquals(BLACK, rgb(after, p.x + in[0], p.y + in[1]));
        for (int[] out : new int[][] { { 10, 10 }, { 130, 90 }, { 70, 10 }, { 130, 50 }, { 70, 90 }, { 10, 50 } })
            assertEquals(WHITE, rgb(after, p.x + out[0], p.y + out[1]));
    }

    @Test
    void dragIconMovesTheIconUnderThePress() throws Exception {
        JFrame w = null;
        Point icon = null;
        // Each try opens a new window, up to 10 in all, until findLoneIcon finds an icon with a
        // white ring around it.
        for (int tries = 0; icon == null && tries < 10; tries++) {
            w = start(MouseToolsFrameFinal.class);
            icon = findLoneIcon(snapshot(display(w)));
        }
        assertNotNull(icon, "no icon apart from the others");
        // Copied to a final variable so the lambda can use it.
        JFrame win = w;
        edt(() -> { item(win, "Drag Icon").doClick(); return null; });
        JComponent d = display(w);
        BufferedImage before = snapshot(d);
        // findLoneIcon guarantees that the whole 32x32 square has this colour.
        int color = rgb(before, icon.x, icon.y);
        // A 40x40 white area holds the 32x32 icon at offset (4,4) with margin to spare.
        Point empty = findWhite(before, 40, 40);
        int cx = icon.x + 16, cy = icon.y + 16;

        // Hovering over the icon centre should give the hand cursor, and hovering over empty
        // canvas the default one.
        edt(() -> { move(d, MouseEvent.MOUSE_MOVED, cx, cy); return null; });
        assertEquals(Cursor.HAND_CURSOR, d.getCursor().getType());
        edt(() -> { move(d, MouseEvent.MOUSE_MOVED, empty.x + 20, empty.y + 20); return null; });
        assertEquals(Cursor.DEFAULT_CURSOR, d.getCursor().getType());

        // The press point moves by the same offset as the icon's corner, so the icon's top left
        // should land at empty+(4,4). For example, an icon at (100,100) and empty at (300,200)
        // give dx=204 and dy=104.
        int dx = empty.x + 4 - icon.x, dy = empty.y + 4 - icon.y;
        drag(d, cx, cy, cx + dx / 2, cy + dy / 2, cx + dx, cy + dy);
        BufferedImage after = snapshot(d);
        // The four corners and the centre of the moved icon keep its colour.
        for (int[] at : new int[][] { { 0, 0 }, { 31, 0 }, { 0, 31 }, { 31, 31 }, { 16, 16 } })
            assertEquals(color, rgb(after, icon.x + dx + at[0], icon.y + dy + at[1]));
        // The old centre lies outside the all-white target area, so after the move it must be
        // white.
        assertEquals(WHITE, rgb(after, cx, cy));

        // A press on empty canvas grabs nothing: the drag changes no pixel.
        Point free = findWhite(after, 100, 100);
        drag(d, free.x + 30, free.y + 30, free.x + 60, free.y + 50, free.x + 70, free.y + 70);
        assertArrayEquals(pixels(after), pixels(snapshot(d)));
    }

    // ---------------------------------------------------------------- helpers

    static <T> T edt(Callable<T> task) throws Exception {
        // The FutureTask carries the task's result, or its exception, back to the caller; get
        // rethrows a failure wrapped in an ExecutionException. invokeAndWait blocks until the task
        // has run and must not be called from the event thread itself.
        FutureTask<T> f = new FutureTask<>(task);
        SwingUtilities.invokeAndWait(f);
        return f.get();
    }

    /** Runs the program's main and returns the window it opened, once windowOpened has run. */
    static JFrame start(Class<?> program) throws Exception {
        List<Window> before = Arrays.asList(Window.getWindows());
        // The cast to Object passes the empty array as main's single argument instead of spreading
        // it as varargs.
        edt(() -> program.getMethod("main", String[].class).invoke(null, (Object) new String[0]));
        return newWindow(program, before);
    }

    static JFrame newWindow(Class<?> program, List<Window> before) throws Exception {
        edt(() -> null); // windowOpened was queued by setVisible; this lets it run
        // orElseThrow fails the test if no new, showing window of the class exists.
        return edt(() -> (JFrame) Arrays.stream(Window.getWindows())
                .filter(w -> program.isInstance(w) && w.isShowing() && !before.contains(w))
                .findFirst().orElseThrow());
    }

    /**
     * Moves the real pointer to the screen point (600,500) and returns where it lands in the
     * window's display, as the window's own mouse event tells: so the window's real place on the
     * screen is measured. (Without a window manager, getLocation may report a stale place.)
     */
    static Point pointerOnDisplay(JFrame w) throws Exception {
        // The listener runs on the event thread, so the point is passed back through a one-element
        // array.
        Point[] seen = new Point[1];
        MouseMotionListener listener = new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) { seen[0] = evt.getPoint(); }
        };
        JComponent d = display(w);
        edt(() -> { d.addMouseMotionListener(listener); return null; });
        Robot robot = new Robot();
        // Moving to (0,0) first makes the move to (600,500) a real change, so a motion event fires
        // even if the pointer was already there.
        robot.mouseMove(0, 0);
        robot.mouseMove(600, 500);
        robot.waitForIdle();
        // Waits up to 40 times 50 ms, about 2 seconds, for the display to report a move.
        for (int i = 0; i < 40 && edt(() -> seen[0]) == null; i++)
            Thread.sleep(50);
        Point point = edt(() -> { d.removeMouseMotionListener(listener); return seen[0]; });
        assertNotNull(point, "the window is not under the pointer");
        return point;
    }

    static long openWindows(Class<?> program) throws Exception {
        return edt(() -> Arrays.stream(Window.getWindows())
                .filter(w -> program.isInstance(w) && w.isDisplayable()).count());
    }

    static JComponent display(JFrame w) {
        Container content = w.getContentPane();
        // A content pane with any layout other than BorderLayout makes this cast throw.
        return (JComponent) ((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.CENTER);
    }

    static JLabel label(JFrame w) {
        // The first JLabel found depth first below the content pane.
        return find(w.getContentPane(), JLabel.class);
    }

    static JMenuItem item(JFrame w, String text) {
        for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = w.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++)
                if (menu.getItem(j) != null && menu.getItem(j).getText().equals(text))
                    return menu.getItem(j);
        }
        throw new AssertionError("no menu item " + text);
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        return find(c, type, null);
    }

    /** The first component of that type below c, with that text when text is not null. */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // A text match casts to AbstractButton, so text may only be given for button types.
            // The search is depth first, so a child's subtree is searched before that child's next
            // sibling.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void move(JComponent d, int id, int x, int y) {
        // Press, drag and release carry the left-button mask, while move and exit carry none.
        // dispatchEvent delivers the event to the display's listeners before it returns.
        int mods = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_EXITED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        d.dispatchEvent(new MouseEvent(d, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Presses at the first point, drags through the others and releases at the last. */
    static void drag(JComponent d, int... xy) throws Exception {
        // xy holds x,y pairs and needs at least one. With a single pair, press and release happen
        // at the same point with no drag between them.
        int n = xy.length;
        // All events go in one event-thread task, so no real event can slip between them.
        edt(() -> {
            move(d, MouseEvent.MOUSE_PRESSED, xy[0], xy[1]);
            for (int i = 2; i < n; i += 2)
                move(d, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1]);
            move(d, MouseEvent.MOUSE_RELEASED, xy[n - 2], xy[n - 1]);
            return null;
        });
    }

    /** The display as painted, once the icon images have loaded and painting has settled. */
    static BufferedImage snapshot(JComponent d) throws Exception {
        // Up to 50 paints, 100 ms apart, until two in a row match and at least one pixel is
        // neither pure white nor pure black.
        int[] previous = null;
        for (int i = 0; i < 50; i++) {
            BufferedImage img = edt(() -> {
                // The display paints itself into an off-screen RGB image of its current size.
                BufferedImage b = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = b.createGraphics();
                d.paint(g);
                g.dispose();
                return b;
            });
            int[] now = pixels(img);
            boolean iconsShow = Arrays.stream(now).anyMatch(c -> (c & WHITE) != WHITE && (c & WHITE) != BLACK);
            if (iconsShow && Arrays.equals(now, previous))
                return img;
            previous = now;
            Thread.sleep(100);
        }
        throw new AssertionError("the display never showed its icons");
    }

    static int[] pixels(BufferedImage img) {
        // Packed pixels, row by row, with the scan width equal to the image width.
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    static int rgb(BufferedImage img, int x, int y) {
        // The mask drops the alpha byte, so an opaque black 0xFF000000 becomes 0.
        return img.getRGB(x, y) & WHITE;
    }

    /** Top left corner of a w by h area that is all white, so no icon or drawing is there. */
    static Point findWhite(BufferedImage img, int w, int h) {
        // Tries corners every 8 px, row by row from the top. The strict < keeps the area one pixel
        // clear of the right and bottom edges; for an 800 wide image and w=200, x goes up to 592.
        for (int y = 0; y + h < img.getHeight(); y += 8)
            for (int x = 0; x + w < img.getWidth(); x += 8)
                if (same(img, x, y, w, h, WHITE))
                    return new Point(x, y);
        throw new AssertionError("no free area of " + w + "x" + h);
    }

    /** Top left corner of an icon that no other icon touches: a 32x32 square of one colour in a white ring. */
    static Point findLoneIcon(BufferedImage img) {
        // Starting at 1 and stopping while y+33 and x+33 are below the size keeps the one-pixel
        // ring around the square inside the image.
        for (int y = 1; y + 33 < img.getHeight(); y++)
            for (int x = 1; x + 33 < img.getWidth(); x++) {
                int c = rgb(img, x, y);
                // The top and bottom rows of the ring span 34 pixels and the side columns 32, so
                // the ring encloses the square on every side.
                if (c != WHITE && c != BLACK && same(img, x, y, 32, 32, c)
                        && same(img, x - 1, y - 1, 34, 1, WHITE) && same(img, x - 1, y + 32, 34, 1, WHITE)
                        && same(img, x - 1, y, 1, 32, WHITE) && same(img, x + 32, y, 1, 32, WHITE))
                    return new Point(x, y);
            }
        // Null lets the caller try another window.
        return null;
    }

    static boolean same(BufferedImage img, int x0, int y0, int w, int h, int color) {
        // Stops at the first pixel of another colour; a zero width or height returns true.
        for (int y = y0; y < y0 + h; y++)
            for (int x = x0; x < x0 + w; x++)
                if (rgb(img, x, y) != color)
                    return false;
        return true;
    }
}
