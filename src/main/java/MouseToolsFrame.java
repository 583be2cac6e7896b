import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MouseToolsFrame extends JFrame {
    
    public static void main(String[] args) {
        makeNewWindow();
    }

    private static ArrayList<MouseToolsFrame> openWindows = new ArrayList<>(); // the windows that are currently open
            
    private static Point windowPosition
            = new Point(40,50); // the position for a new window

    private static ArrayList<Image> pics; // an array of icons
    static {
        ClassLoader cl = MouseToolsFrame.class.getClassLoader();
        Toolkit tk = Toolkit.getDefaultToolkit();
        pics = new ArrayList<Image>();
        for (int num : new int[] { 10, 11, 24, 25, 26, 31, 33, 34, 5, 7, 8, 9 })
            pics.add( tk.getImage(cl.getResource("icons/icon" + num + ".png")) );
    }
    
    private Display display; // the component where the user draws
    private BufferedImage canvas; // off-screen memory for the drawing
    private Graphics2D canvasGraphics; // graphics context for drawing
                                       // on the off-screen memory
    private JLabel message; // a label at the bottom of the content pane
    
    private MouseListener currentTool; // listens for mouse clicks
                                       // and drags on display
    
    private Image[] iconImages; // small random icons drawn over the canvas
    private Point[] iconPositions; // the positions of the small icons
    
    /**
     * Creates an instance of MouseToolsFrame with a curve-drawing mouse tool, and shows
     * a window containing the object.
     */
    private static void makeNewWindow() {
        MouseToolsFrame window = new MouseToolsFrame();
        window.pack();
        // DISPOSE_ON_CLOSE makes closing fire windowClosed, which keeps openWindows current and
        // exits only after the last window.
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = window.getWidth();
        int height = window.getHeight();
        // The size is clamped to the screen minus the 40/50 starting offsets, so a window at the
        // reset position still fits.
        if (width > screenSize.width - 40 || height > screenSize.height - 50) {
            width = Math.min(width,screenSize.width - 40);
            height = Math.min(height,screenSize.height - 50);
            window.setSize(width, height);
        }
        // The cascade wraps to its start when the next window would pass the right edge. For
        // example, with a 1920-wide screen and an 800-wide window, x resets once x exceeds 1100.
        if (windowPosition.x + width > screenSize.width - 20) {
            windowPosition.x = 40;
        }
        if (windowPosition.y + height > screenSize.height - 20) {
            windowPosition.y = 50;
        }
        window.setLocation(windowPosition);
        // Each new window is offset 35 right and 25 down from the last.
        windowPosition.x += 35;
        windowPosition.y += 25;

        window.addWindowListener( new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                // A window is counted only once it has opened, not when it is constructed.
                openWindows.add( (MouseToolsFrame)evt.getSource() );
            }
            public void windowClosed(WindowEvent evt) {
                openWindows.remove( evt.getSource() );
                // When the list becomes empty, the program ends.
                if (openWindows.size() == 0) {
                    System.exit(0);
                }
            }
        });

        window.setVisible(true);
    }
    
    /**
     * Constructor creates the window with its drawing area,
     * message label, menu bar and initial tool.
     */
    private MouseToolsFrame() {
        super("Mouse Tools");
        JPanel content = new JPanel();
        setContentPane(content);
        // The 2-pixel gaps let the gray background show as dividing lines between the display and
        // the label.
        content.setLayout(new BorderLayout(2,2));
        content.setBackground(Color.GRAY);
        content.setBorder(BorderFactory.createLineBorder(Color.GRAY,1));
        display = new Display();
        display.setPreferredSize(new Dimension(800,600));
        content.add(display, BorderLayout.CENTER);
        message = new JLabel("Welcome to MouseTools");
        message.setOpaque(true); // So that a background can be set.
        message.setBackground(Color.LIGHT_GRAY);
        message.setBorder(BorderFactory.createEmptyBorder(2,6,2,2));
        content.add(message, BorderLayout.SOUTH);
        setJMenuBar(makeMenuBar());
        setResizable(false);
        currentTool = new CurveTool();
        // Only the mouse listener is attached here. The motion listener is added on press and
        // removed on release, so drags are tracked only during a drag.
        display.addMouseListener(currentTool);
    }
    
    private JMenuBar makeMenuBar() {
        
        JMenuBar menuBar = new JMenuBar();
        MenuHandler menuHandler = new MenuHandler();

        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
        JMenuItem newCommand = new JMenuItem("New");
        newCommand.addActionListener(menuHandler);
        newCommand.setAccelerator(makeAccelerator("N"));
        fileMenu.add(newCommand);
        JMenuItem closeCommand = new JMenuItem("Close");
        closeCommand.addActionListener(menuHandler);
        closeCommand.setAccelerator(makeAccelerator("C"));
        fileMenu.add(closeCommand);
        fileMenu.addSeparator();
        JMenuItem quitCommand = new JMenuItem("Quit");
        quitCommand.addActionListener(menuHandler);
        quitCommand.setAccelerator(makeAccelerator("Q"));
        fileMenu.add(quitCommand);
        
        return menuBar;
    }
    
    private KeyStroke makeAccelerator(String accel) {
        // When the mrj.version property is set, accelerators use the meta key. Otherwise they use
        // control, giving strings like "control N".
        if ( System.getProperty("mrj.version") != null )
            accel = "meta " + accel;
        else
            accel = "control " + accel;
        return KeyStroke.getKeyStroke(accel);
    }

    private class MenuHandler implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();
            if (cmd.equals("New")) {
                makeNewWindow();
            }
            else if (cmd.equals("Close")) {
                // Disposing fires windowClosed, which removes this window from openWindows and may
                // exit.
                dispose(); // Dispose of this window.
            }
            else if (cmd.equals("Quit")) {
                // The confirmation appears only with more than one window open. No, Cancel or
                // closing the dialog keeps everything open.
                if (openWindows.size() > 1) {
                    int ans = JOptionPane.showConfirmDialog(
                        MouseToolsFrame.this,
                        "There are " + openWindows.size()
                        + " open windows.\nAre you sure that you want to" +
                        "\nclose them all and exit?");
                    if (ans != JOptionPane.YES_OPTION)
                        return;
                }
                System.exit(0);
            }
        }
    }
    
    /**
     * This method is called after some drawing has changed the canvas,
     * so that the corresponding rectangle in the display is repainted.
     */
    private void repaintDisplayRect(int x1, int y1, int x2, int y2, int border){
        int x = Math.min(x1,x2);
        int y = Math.min(y1,y2);
        int width = Math.max(x1,x2) - x;
        int height = Math.max(y1,y2) - y;
        // The rectangle grows by border on every side. For example, (10,20),(5,30) with border 1
        // repaints x=4, y=19, width 7, height 12.
        display.repaint( x - border, y - border,
                width + 2*border, height + 2*border );
    } // end repaintDisplayRect()
    
    /**
     * An object of this class is the drawing area in the center of the window.
     * The picture is drawn in this panel.
     */
    private class Display extends JPanel {
        
        protected void paintComponent(Graphics g) {
            // The canvas is created on the first paint because only then does the display have its
            // real size. setResizable(false) keeps that size fixed, so the canvas stays matched to
            // the display.
            if (canvas == null) {
                // First time through; create the off-screen canvas, and fill with white.
                // Also choose the small icons and their random positions.
                canvas = new BufferedImage( getWidth(), getHeight(),
                        BufferedImage.TYPE_INT_ARGB );
                canvasGraphics = canvas.createGraphics();
                canvasGraphics.setColor(Color.WHITE);
                canvasGraphics.fillRect(0,0,getWidth(),getHeight());
                canvasGraphics.setColor(Color.BLACK);
                iconImages = new Image[5];
                iconPositions = new Point[5];
                for (int i = 0; i < iconImages.length; i++) {
                    // The index runs from 0 to pics.size()-1, so pics must hold at least one
                    // image.
                    iconImages[i] = pics.get( (int)(pics.size() * Math.random()) );
                    // Subtracting 32 keeps a 32-pixel icon inside the display.
                    iconPositions[i] = new Point( (int)((getWidth() - 32) * Math.random()),
                            (int)((getHeight() - 32) * Math.random()) );
                }
            }
            // Now, whether or not this is the first call to paint(),
            // show the off-screen array in this window, plus
            // the small icon images that are drawn on top of it.
            g.drawImage(canvas, 0, 0, null);
            // iconImages is filled in the same first-paint branch as canvas, so it is never null
            // here.
            for (int i = 0; i < iconImages.length; i++)
                g.drawImage(iconImages[i], iconPositions[i].x, iconPositions[i].y, this);
        }
        
    }
    
    /**
     * An object of this class handles mouse events when the user is drawing
     * a curve by dragging the mouse.
     */
    private class CurveTool implements MouseListener, MouseMotionListener {
        boolean dragging; // Set to true when user is dragging the mouse.
        int startX, startY, prevX, prevY; // Information about a drag.
        public void mousePressed(MouseEvent evt) {
            // A second button pressed during a drag must not restart it or add the motion listener
            // twice.
            if (dragging) // Ignore mouse events that occur
                return;   // while user is already dragging.
            startX = prevX = evt.getX();
            startY = prevY = evt.getY();
            dragging = true;
            display.addMouseMotionListener(this);
        }
        public void mouseReleased(MouseEvent evt) {
            // A release without a matching press is ignored, so the motion listener is never
            // removed when it was not added.
            if (dragging == false) // Ignore mouse-up events
                return;            // while the user is not dragging.
            dragging = false;
            display.removeMouseMotionListener(this);
        }
        
        /* These methods have empty implementations.
         * Note that these methods are not used, but they
         * are part of the MouseListener and MouseMotionListener interfaces. */
        public void mouseMoved(MouseEvent evt) { }
        public void mouseClicked(MouseEvent evt) { }
        public void mouseEntered(MouseEvent evt) { }
        public void mouseExited(MouseEvent evt) { }
        
        public void mouseDragged(MouseEvent evt) {
            if (dragging == false)
                return;
            // Draw a line from the previous mouse location
            // to the new mouse location.
            canvasGraphics.drawLine(prevX, prevY, evt.getX(), evt.getY());
            // A border of 1 covers the pixels a one-pixel line can touch at its ends.
            repaintDisplayRect(prevX, prevY, evt.getX(), evt.getY(), 1);
            // The new point becomes the start of the next segment, so successive drags form a
            // connected curve.
            prevX = evt.getX();
            prevY = evt.getY();
        }
    }
    
}

// end class MouseToolsFrame
