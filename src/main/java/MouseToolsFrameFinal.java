import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class MouseToolsFrameFinal extends JFrame {
   
   //  ----------------- basic program + window maker stuff ----------------------
   
   /* The main program is not going to do anything except make a window.
    You can open any number of windows.  When the last window is closed
    (by clicking the close box on the window or choosing the "Close" or
    "Quit" command from the File menu), the program will end.
    */

   public static void main(String[] args) {
      makeNewWindow();
   }

   // All currently open windows.  When the last one is closed, the program
   // ends; the Quit command asks for confirmation if more than one is open.
   private static ArrayList<MouseToolsFrameFinal> openWindows =
                                       new ArrayList<MouseToolsFrameFinal>();
   // Location for the next new window; each new window is offset from the previous one.
   private static Point windowPosition = new Point(40,50);
   
   /**
    * Makes a new window and set its location and size, and makes it visible.  
    */
   private static void makeNewWindow() {
      MouseToolsFrameFinal window = new MouseToolsFrameFinal();
      window.pack();
      // Without disposing, closing would only hide the window and windowClosed would never fire,
      // so the program would not end.
      window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // Precede call to setVisible() with calls to other window methods
      // to set the size, position, title, etc of the window.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      int width = window.getWidth();
      int height = window.getHeight();
      // Shrinks a window larger than the screen less a margin; e.g. on a 1024x768 screen a
      // 1100x900 window becomes 984x718.
      if (width > screenSize.width - 40 || height > screenSize.height - 50) {
         width = Math.min(width, screenSize.width - 40);
         height = Math.min(height, screenSize.height - 50);
         window.setSize(width,height);
      }
      // Wraps the cascade back to its start once the next window would run past the screen edge
      // less 20 pixels.
      if (windowPosition.x + width > screenSize.width - 20)
         windowPosition.x = 40;
      if (windowPosition.y + height > screenSize.height - 20)
         windowPosition.y = 50;
      window.setLocation(windowPosition);
      // The position is shared by all windows, so each new one is offset 35 right and 25 down from
      // the previous.
      windowPosition.x += 35;
      windowPosition.y += 25;
      window.addWindowListener(new WindowAdapter() {
         public void windowOpened(WindowEvent evt) {
            // Registered on windowOpened rather than at creation, so a window counts as open only
            // once it has been shown; the listener is added before setVisible so this first event
            // is not missed.
            openWindows.add( (MouseToolsFrameFinal)evt.getSource() );
         }
         public void windowClosed(WindowEvent evt) {
            // DISPOSE_ON_CLOSE (set above) is what makes the close box fire windowClosed; the
            // Close menu command reaches here the same way through dispose().
            openWindows.remove( evt.getSource() );
            if (openWindows.size() == 0)
               System.exit(0);
         }
      });
      window.setVisible(true); // reveal the window
   }


   // ---------------------------------------------------------------------------
   
   
   /**
    * Load some images to be used as icons.  Put into a static pics list
    */
   private static ArrayList<Image> pics;
   static {  // initialize the pics list to hold images from several icon files.
      ClassLoader cl = MouseToolsFrameFinal.class.getClassLoader();
      Toolkit tk = Toolkit.getDefaultToolkit();
      pics = new ArrayList<Image>();
      // Toolkit.getImage returns at once and loads the picture lazily, so images may be incomplete
      // when first drawn.
      for (int num : new int[] { 10,11,24,25,26,31,33,34, 5,7,8,9 }) {
         pics.add( tk.getImage( cl.getResource("icons/icon" + num + ".png") ) );
      }
   }

   
   
   /** Display is the panel in the center of the window.  It shows an off-screen
    *  canvas, on which the user draws with the mouse, and the icons on top of it.
    */
   private Display display;
   
   /** Off-screen canvas of the window, where curves and rectangles drawn by the
       user end up. */
   private BufferedImage canvas;  
   
   /** Graphics for drawing to the off-screen canvas.  Gotten from the canvas. */
   private Graphics2D canvasGraphics;  
   
   /** This is a label, positioned below the display, that is meant to display the 
        current mouse position. */
   private JLabel message;  
   
   /** The current tool, which determines what will happen when the user presses
       the mouse or moves it or drags it on the Display.  It generally controls
       drawing on the display or dragging icons around on the display. */
   private MouseListener currentTool;
   
   private Image[] iconImages;   // The images used for the icons.
   private Point[] iconPositions;  
   
   
   /**
    * The constructor creates the Display object and lays out the window.
    * The display sits in the center of the content pane, with a message
    * label below it.  The content pane has a one-pixel gray line border.
    */
   private MouseToolsFrameFinal() {
      super("Mouse Tools");
      JPanel content = new JPanel();  
      setContentPane(content);
      // The 2-pixel gaps let the gray content background show as a dividing line between display
      // and label.
      content.setLayout(new BorderLayout(2,2));
      content.setBackground(Color.GRAY);  
      content.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
      // Set up the display.  It keeps its data on an off-screen canvas; the
      // drawing is done by tools that draw on the canvas and cause the display
      // to be repainted.
      // The canvas is not created until the paintComponent method of the display
      // is called, since it has to be the same size as the display panel itself.
      // The icons are created at the same time.
      display = new Display();
      display.addMouseMotionListener(new MouseMotionAdapter() {
         public void mouseMoved(MouseEvent evt) {
            message.setText(String.format("(x,y) = (%d,%d)",evt.getX(),evt.getY()));
            // The cursor is changed only while the drag tool is current, to show when a press
            // would grab an icon.
            if (currentTool instanceof DragTool) {
               if (clickedIcon(evt.getX(),evt.getY()) >= 0)
                  display.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
               else
                  display.setCursor(Cursor.getDefaultCursor());
            }
         }
         // This listener stays on the display whatever the tool, so coordinates update during
         // every drag.
         public void mouseDragged(MouseEvent evt) {
            message.setText(String.format("(x,y) = (%d,%d)",evt.getX(),evt.getY()));
         }
      });
      display.addMouseListener(new MouseAdapter() {
         public void mouseExited(MouseEvent evt) {
            message.setText("Welcome to MouseTools");
         }
      });
      // pack() in makeNewWindow sizes the window from this preferred size.
      display.setPreferredSize(new Dimension(800,600));
      content.add(display, BorderLayout.CENTER);
      
      // Provide a message object to be placed at the bottom of the window.  
      // The mouse motion listener added to the display above shows the current
      // mouse coordinates in this label.
      message = new JLabel("Welcome to MouseTools");
      // A JLabel is not opaque by default, so its background color would not be painted without
      // this.
      message.setOpaque(true);
      message.setBackground(Color.LIGHT_GRAY);
      message.setBorder(BorderFactory.createEmptyBorder(2,6,2,2));
      content.add(message,BorderLayout.SOUTH);
      // Set before pack() runs, so the menu bar's height is included in the window size.
      setJMenuBar(makeMenuBar()); // Make menu bar and add it to the window.
      setResizable(false);
      // Set up the default tool.
      currentTool = new CurveTool();  
      // Must agree with the Curve item selected in makeMenuBar.
      display.addMouseListener( currentTool );
   }
   
   
   /**
    * Create the menu bar for this window.
    */
   private JMenuBar makeMenuBar() {
      JMenuBar menuBar = new JMenuBar();
      MenuHandler menuHandler = new MenuHandler();  
      JMenuItem newCommand, closeCommand, quitCommand, curveCmd, filledRectCmd, dragCmd;
      ButtonGroup group;
      JMenu fileMenu = new JMenu("File");  
      menuBar.add(fileMenu);
      newCommand = new JMenuItem("New");
      newCommand.addActionListener(menuHandler);
      newCommand.setAccelerator(makeAccelerator("N"));
      fileMenu.add(newCommand);
      closeCommand = new JMenuItem("Close");
      closeCommand.addActionListener(menuHandler);
      closeCommand.setAccelerator(makeAccelerator("C"));
      fileMenu.add(closeCommand);
      fileMenu.addSeparator();
      quitCommand = new JMenuItem("Quit");
      quitCommand.addActionListener(menuHandler);
      quitCommand.setAccelerator(makeAccelerator("Q"));
      fileMenu.add(quitCommand);
      JMenu toolsMenu = new JMenu("Tools");
      menuBar.add(toolsMenu);
      group = new ButtonGroup();
      curveCmd = new JRadioButtonMenuItem("Curve");
      curveCmd.addActionListener(menuHandler);
      toolsMenu.add(curveCmd);
      group.add(curveCmd);
      filledRectCmd = new JRadioButtonMenuItem("Filled Rect");
      filledRectCmd.addActionListener(menuHandler);
      toolsMenu.add(filledRectCmd);
      group.add(filledRectCmd);
      dragCmd = new JRadioButtonMenuItem("Drag Icon");
      dragCmd.addActionListener(menuHandler);
      toolsMenu.add(dragCmd);
      group.add(dragCmd);
      curveCmd.setSelected(true);  // This tool is currently in use
      return menuBar;
   }
   
   
   /**
    * This routine is called by makeMenuBar() to make each of the accelerators
    * for the menu commands.  On a Mac, the accelerator key is the Command key;
    * on other computers, it is the Control key.  The parameter is the key
    * that is combined with that modifier.
    */
   private KeyStroke makeAccelerator(String accel) {
      if ( System.getProperty("mrj.version") != null) // running on a Mac?
         accel = "meta " + accel;
      else
         accel = "control " + accel;
      return KeyStroke.getKeyStroke(accel);
   }
   
  private class MenuHandler implements ActionListener { 
      // An object that listens for ActionEvents from menu commands.
      public void actionPerformed(ActionEvent evt) {
         String cmd = evt.getActionCommand();
         // The action command defaults to the menu item's text, so these strings must match the
         // labels in makeMenuBar exactly; renaming an item without changing its test here silently
         // disables it.
         if (cmd.equals("New")) {
            /* User wants to open a new window.  Just do it. */
            makeNewWindow();
         }
         else if (cmd.equals("Close")) {
            /* Close Command.  Just dispose of the window. */
            MouseToolsFrameFinal.this.dispose();
         }
         else if (cmd.equals("Quit")) {
            /* Quit command.  Close all windows.  If there is more than
               one window, give the user a chance to cancel. */
            if (openWindows.size() > 1) {
               // Any answer other than Yes, including No, Cancel or closing the dialog, cancels
               // the quit.
               int ans = JOptionPane.showConfirmDialog( MouseToolsFrameFinal.this, 
                     "There are " + openWindows.size() 
                     + " open windows.\nAre you sure that you want to\n"
                     + "close them all and exit?");
               if (ans != JOptionPane.YES_OPTION)
                  return;
            }
            // Exits directly, so windowClosed is not delivered and openWindows is never emptied
            // first.
            System.exit(0);
         }
         else if (cmd.equals("Curve")) {
            /* Curve tool.  Set up a CurveTool to handle mouse events. */
            display.removeMouseListener(currentTool);
            currentTool = new CurveTool();
            display.addMouseListener(currentTool);
         }
         else if (cmd.equals("Drag Icon")) {
            /* Drag tool.  Set up a DragTool to handle mouse events. */
            display.removeMouseListener(currentTool);
            currentTool = new DragTool();
            display.addMouseListener(currentTool);
         }
         else if (cmd.equals("Filled Rect")) {
            /* Filled rectangle tool.  Set up a FilledRectTool to handle mouse events. */
            display.removeMouseListener(currentTool);
            currentTool = new FilledRectTool();
            display.addMouseListener(currentTool);
         }
      } // end actionPerformed
  } // end nested class MenuHandler



// -------------------------------------------------------------------------------
 
 
 /**
  * The Display is the panel in the center of the window.  It shows the off-screen
  * canvas, the rectangle being drawn by a FilledRectTool, and the icons.
  * Note that the offscreen canvas, and the lists of icons and their postions
  * are created in the paintComponent() method when it is called for the first time.
  * The reason for this is that the canvas must be the same size as the Display 
  * itself, and that size is not known until the component has actually been
  * laid out.
  */
 private class Display extends JPanel {
    protected void paintComponent(Graphics g) {
       // Created on the first paint, after layout has fixed the panel size; setResizable(false)
       // keeps the display at that size so the canvas always matches it.
       if (canvas == null) {
          // Create the offscreen canvas, of the same size as the display area.
          canvas = new BufferedImage(getWidth(),getHeight(),BufferedImage.TYPE_INT_ARGB);
          // Create the canvas graphics, fill the canvas with white, and set
          // the drawing color to black.
          canvasGraphics = canvas.createGraphics();
          canvasGraphics.setColor(Color.WHITE);
          canvasGraphics.fillRect(0,0,getWidth(),getHeight());
          canvasGraphics.setColor(Color.BLACK);
          // Add some randomly chosen icons at random positions
          iconImages = new Image[5];
          iconPositions = new Point[5];
          for (int i = 0; i < iconImages.length; i++) {
             // Index is in [0, pics.size()); the same picture may be chosen for several icons.
             iconImages[i] = pics.get( (int)(pics.size()*Math.random()) );
             // Subtracting 32 keeps a 32-pixel icon fully inside the display; e.g. width 800 gives
             // x in 0..767.
             iconPositions[i] = new Point( (int)((getWidth()-32)*Math.random()),
                                    (int)((getHeight()-32)*Math.random()) );
          }
       }
       // Paint order matters: canvas first, then the rectangle in progress, then icons, so icons
       // always stay on top of anything drawn.
       g.drawImage(canvas,0,0,null);
       // Also runs when no drag is active; the last rectangle is then identical to the one already
       // on the canvas, and before any press start and prev are all zero so nothing shows.
       if (currentTool instanceof FilledRectTool)
          ((FilledRectTool)currentTool).draw(g);
       for (int i = 0; i < iconImages.length; i++)
          g.drawImage( iconImages[i] , iconPositions[i].x, iconPositions[i].y , this );
    }
 }
 
 
 /* ......................................................................... */
 
 /**
  * If the point (x,y) lies on the icon, the icon number (between 0 and 4) is
  * returned; if (x,y) does not lie on any of the icons, the return value is -1.
  */
 private int clickedIcon(int x, int y) {
    // Searched from last to first because later icons are painted on top, so where icons overlap
    // the visible one is picked.
    for (int i = iconPositions.length - 1; i >= 0; i--) {
       int iconX = iconPositions[i].x;
       int iconY = iconPositions[i].y; 
       // Strict comparisons, so a point on the icon's top or left edge, or at offset 32, is not a
       // hit.
       if ( x > iconX && x < iconX + 32 && y > iconY && y < iconY + 32 )
          return i;
    }
    return -1;
 }
 
 
 /**
  * The repaintDisplayRect method is used by the CurveTool class to repaint
  * a rectangle in the display.  The arguments of the method are integers
  * that specify the corners of the rectangle to be repainted, where the 
  * corners of the rectangle have coordinates (x1,y1), (x1,y2), (x2,y1), and (x2,y2).
  * The integer border specifies that the rectangle should be extended in all
  * directions by the number of pixels given by the value of border.
  */
 private void repaintDisplayRect(int x1, int y1, int x2, int y2, int border) {
    int x = Math.min(x1,x2);
    int y = Math.min(y1,y2);
    int width = Math.max(x1,x2) - x;
    int height = Math.max(y1,y2) - y;
    // Normalizes corners given in any order and widens by border so the line's stroke is covered;
    // e.g. (10,20),(5,30), border 1 repaints (4,19,7,12).
    display.repaint(x - border, y - border, width + 2*border, height + 2*border);
 }
 
 
 // ---------------------------------------------------------------------------------
 
 
 /**
  * A curve tool is installed as the mouse listener on the display while the curve
  * tool is being used.  The CurveTool class here handles both mouseListener and
  * mouseMotionListener events, but it doesn't bother detecting mouseEntered or
  * mouseExited events.
  */
 private class CurveTool implements MouseListener, MouseMotionListener {
    boolean dragging;
    int startX, startY;  // Starting position of the drag.
    int prevX, prevY;    // Most recently processed position of drag
    public void mousePressed(MouseEvent evt) {
       if (dragging)  // Ignore a second press while a drag is in progress.
          return;
       // Set up for the drag
       startX = prevX = evt.getX();
       startY = prevY = evt.getY();
       dragging = true;
       // The tool listens for motion only while a drag is in progress, so mouseDragged is normally
       // received just during its own drags.
       display.addMouseMotionListener(this);
    }
    public void mouseReleased(MouseEvent evt) {
       if (!dragging)  // Ignore a release when no drag is in progress.
          return;
       dragging = false;
       display.removeMouseMotionListener(this);
    }
    public void mouseDragged(MouseEvent evt) {
       if (!dragging)
          return;
       // Drawing goes onto the canvas permanently; only the segment's bounding box is repainted
       // instead of the whole display.
       canvasGraphics.drawLine(prevX,prevY,evt.getX(),evt.getY());
       repaintDisplayRect(prevX,prevY,evt.getX(),evt.getY(),1);
       prevX = evt.getX();
       prevY = evt.getY();
    }
    public void mouseClicked(MouseEvent evt) { }
    public void mouseEntered(MouseEvent evt) { }
    public void mouseExited(MouseEvent evt) { }
    public void mouseMoved(MouseEvent evt) { }
 }
 
 
 // -----------------------------------------------------------------------------------
 
 
 /**
  * While "Filled Rect" is the selected tool, a FilledRectTool is installed as the
  * mouse listener on the display, and as its mouse motion listener during a drag.
  * The user drags out a black filled rectangle, which is drawn onto the canvas
  * when the mouse is released.
  */
 private class FilledRectTool implements MouseListener, MouseMotionListener {
    
    boolean dragging;
    int startX, startY;  // Starting position of the drag.
    int prevX, prevY;    // Most recently processed position of drag
    
    /**
     * During a drag, the filled rectangle is drawn on the display, not on the
     * canvas; for that, this method is called from the paintComponent method
     * in the Display class.  It draws a rectangle with corners at (startX,startY)
     * and (prevX,prevY), filled with black.
     */
    void draw(Graphics g) {
       g.setColor(Color.BLACK);
       // Normalized so dragging up or left still fills; fillRect draws nothing for a negative
       // width or height.
       int x = Math.min(startX,prevX);
       int y = Math.min(startY,prevY);
       int width = Math.max(startX,prevX) - x;
       int height = Math.max(startY,prevY) - y;
       g.fillRect(x,y,width,height);
    }
    
    public void mousePressed(MouseEvent evt) {
       if (dragging)  // Ignore a second press while a drag is in progress.
          return;
       // Set up for the drag
       startX = prevX = evt.getX();
       startY = prevY = evt.getY();
       dragging = true;
       display.addMouseMotionListener(this);
    }
    public void mouseReleased(MouseEvent evt) {
       if (!dragging)  // Ignore a release when no drag is in progress.
          return;
       // When the user releases the mouse, the filled rect is actually drawn on the 
       // canvas.
       draw(canvasGraphics);
       display.repaint();  // So what's on the display will match what is on the canvas.
       dragging = false;
       display.removeMouseMotionListener(this);
    }
    public void mouseDragged(MouseEvent evt) {
       if (!dragging)
          return;
       // repaint only schedules painting, so the prev values set below are already in place when
       // draw runs.
       display.repaint(); // to temporarily show the filled rect
       prevX = evt.getX();
       prevY = evt.getY();
    }
    public void mouseClicked(MouseEvent evt) { }
    public void mouseEntered(MouseEvent evt) { }
    public void mouseExited(MouseEvent evt) { }
    public void mouseMoved(MouseEvent evt) { }
 }
 
 
 // -----------------------------------------------------------------------------------
 
 
 /**
  * Allows the user to drag the icons.  A DragTool is installed as the mouse
  * listener on the display whenever the user has selected the "drag icon" tool,
  * and as its mouse motion listener while an icon is being dragged.
  * Only mousePressed, mouseReleased and mouseDragged do anything; the other
  * methods have to be defined anyway since we have to implement the 
  * listener interfaces.
  */
 private class DragTool implements MouseListener, MouseMotionListener {
    
    boolean dragging;    // Set to true when a drag is in progress.
    int startX, startY;  // Starting position of the drag.
    int prevX, prevY;    // Most recently processed position of drag
    
    int iconIndex;   // When a drag is in progress, this is the index of the
                //    icon that is being dragged.
    
    public void mousePressed(MouseEvent evt) {
       if (dragging)  // Ignore a second press while a drag is in progress.
          return;
       // Set up for the drag
       startX = prevX = evt.getX();
       startY = prevY = evt.getY();
       // A press that misses every icon leaves dragging false, so the following drag and release
       // are ignored.
       iconIndex = clickedIcon(evt.getX(),evt.getY());
       if (iconIndex >= 0) { 
          dragging = true;
          display.addMouseMotionListener(this);
       }
    }
    public void mouseReleased(MouseEvent evt) {
       if (!dragging)  // Ignore a release when no drag is in progress.
          return;
       dragging = false;
       display.removeMouseMotionListener(this);
    }
    public void mouseDragged(MouseEvent evt) {
       if (!dragging)
          return;
       // Moving by the change since the last event keeps the grab point fixed on the icon instead
       // of snapping its corner to the mouse; positions are not clamped, so an icon can be dragged
       // off the display.
       int dx =  evt.getX() - prevX;
       int dy = evt.getY() - prevY;
       iconPositions[iconIndex].x += dx;
       iconPositions[iconIndex].y += dy;
       prevX = evt.getX();
       prevY = evt.getY();
       // The whole display is repainted because both the old and new icon areas need redrawing.
       display.repaint();
    }
    public void mouseClicked(MouseEvent evt) { }
    public void mouseEntered(MouseEvent evt) { }
    public void mouseExited(MouseEvent evt) { }
    public void mouseMoved(MouseEvent evt) { }
 }
 
 
} // end class MouseToolsFrameFinal
