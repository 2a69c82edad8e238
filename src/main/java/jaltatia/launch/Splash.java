/*
 * Shows an undecorated window, centred on screen, with an image and a caption field above it. Once
 * progress is first reported, a progress bar is also shown below the image. As a ProgressListener
 * it updates that bar's value and text, and the first time it grows the window to fit the bar.
 */
package jaltatia.launch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JWindow;

public class Splash
   extends JWindow
   implements ProgressListener {

   JTextField   m_txt         = new JTextField();
   JProgressBar m_progressBar = null;


   public Splash(Image image) {
      this(image,"");
   }

   /**
   Constructs a splash showing the given image.
    */
   public Splash(Image image, String caption) {

      try {
         Thread.sleep(2000);
      }
      catch (Exception e) {}

      getContentPane().setLayout(new BorderLayout());


      ImageIcon ici   = null;
      JLabel    label = null;

      // If the image cannot be wrapped in an icon, a plain text label takes its place.
      try {
         ici   = new ImageIcon(image);
         label = new JLabel(ici);
      }
      catch (Exception e) {
         label = new JLabel("splash-screen");
      }

      getContentPane().add(label, "Center");
      m_txt.setText(caption);
      getContentPane().add(m_txt, BorderLayout.NORTH);

      // place me on the center of the screen
      Dimension screenD = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension thisD   = getPreferredSize();
      this.setSize(thisD);
      // Example: a 400x300 window on a 1920x1080 screen is placed at (760, 390).
      setLocation((screenD.width - thisD.width) / 2, (screenD.height - thisD.height) / 2);
   }


   public void paint(Graphics g) {
      super.paint(g);

      Dimension sz = getSize();

      // Two nested dark gray rectangles form a 2-pixel border, matching the 2-pixel insets
      // returned by getInsets.
      g.setColor(Color.darkGray);
      g.drawRect(0, 0, sz.width, sz.height);
      g.drawRect(1, 1, sz.width - 2, sz.height - 2);
   }


   public Insets getInsets() {
      return new Insets(2, 2, 2, 2);
   }


   public void setStatusText(String s) {
      m_txt.setText(s);
   }

   public JTextField getStatusTextField() {
      return m_txt;
   }

   public void progressMade(String name,int progress){
     JProgressBar p=getProgressBar();
     p.getModel().setValue(progress);
     // A null name becomes empty, so the bar shows no text instead of its default percentage
     // string.
     if (name==null) name="";
     p.setString(name);
     repaint();
   }

   protected JProgressBar getProgressBar(){
     if (m_progressBar==null) {
       m_progressBar=new JProgressBar();
       m_progressBar.setStringPainted(true);
       getContentPane().add(m_progressBar,BorderLayout.SOUTH);
       // The window grows by the bar's preferred height so that the image keeps its space.
       setSize((int)getSize().getWidth(),(int)getSize().getHeight()+(int)m_progressBar.getPreferredSize().getHeight());
       validate();
       repaint();
     }
     return m_progressBar;
   }

}
