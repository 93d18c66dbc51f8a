/*
 * Shows the loaded applet in an AWT window and acts as its stub, giving it the login, password and
 * install key through getParameter. main parses the command line, taking the password from the
 * arguments or from standard input, and then builds the frame. The constructor sizes the window
 * from options.txt, installs a close handler and calls start. start builds MCGLClassLoader on a
 * daemon thread and hands the new applet to replace, which runs init and start. The applet field
 * is written on that thread and read by the close handler.
 */
package net.pelrabex;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

public class MCGLFrame extends Frame implements AppletStub
{
    public static final int VERSION = 12;
    private static final long serialVersionUID = 1L;
    private String login;
    private String password;
    private String installKey;
    private Applet applet;

    public MCGLFrame(String login, String password, String key)
    {
        super("-= Minecraft Galaxy =-");
        this.login = login;
        this.password = password;
        this.installKey = key;
        // This only logs; the frame is still built with a null or empty password.
        if (this.password == null || this.password.isEmpty())
        {
        	System.out.println("Empty RP");
        }
        setBackground(Color.BLACK);
        setLayout(new BorderLayout());
        setFocusable(true);
        setState(Frame.NORMAL);
        // These defaults are used when options.txt is missing or has no size lines.
        int width = 900;
        int height = 700;

        // Window size may be overridden by "windowwidth:" / "windowheight:" lines in options.txt
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("./options.txt"))))
        {
            String line;

            while ((line = reader.readLine()) != null)
            {
                // A size line with no colon gives a one-element array, so reading parts[1] throws.
                // The catch below then stops all parsing, and any value already read is kept.
                String[] parts = line.split(":");
                String option = parts[0];

                if (option.equals("windowwidth"))
                {
                    width = Integer.parseInt(parts[1]);
                }
                else if (option.equals("windowheight"))
                {
                    height = Integer.parseInt(parts[1]);
                }
            }
        }
        catch (Exception ignored)
        {
        }

        this.setPreferredSize(new Dimension(width, height));
        this.setSize(width, height);
        this.setMinimumSize(new Dimension(640, 480));
        // pack runs after the preferred size is set, so the frame takes the configured size,
        // 900x700 by default.
        this.pack();
        this.setLocationRelativeTo(null);

        try
        {
            // getResource resolves relative to this class's package, so favicon.png must sit
            // beside the class.
            this.setIconImage(ImageIO.read(MCGLFrame.class.getResource("favicon.png")));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Fallback: force the process down if the applet does not shut down in time
                (new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            // 30000 ms is 30 seconds.
                            Thread.sleep(30000L);
                        }
                        catch (InterruptedException interrupted)
                        {
                            interrupted.printStackTrace();
                        }

                        System.out.println("FORCING EXIT!");
                        System.exit(0);
                    }
                }).start();
                // applet is still null while the loader thread is running or if loading failed; in
                // that case the process exits at once.
                if (MCGLFrame.this.applet != null)
                {
                    MCGLFrame.this.applet.stop();
                    MCGLFrame.this.applet.destroy();
                }
                // Normally this exit comes first, so the watchdog thread only acts if stop or
                // destroy blocks.
                System.exit(0);
            }
        });
        this.start();
    }

    public void start()
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    MCGLClassLoader loader = new MCGLClassLoader("mcgl.jar");
                    // replace runs on this background thread, not on the AWT event thread.
                    MCGLFrame.this.replace(loader.createApplet());
                } catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
            }
        };
        // As a daemon thread, the loader does not keep the JVM alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    public void replace(Applet applet)
    {
        this.applet = applet;
        // The stub is set before init, so the applet can read its parameters during init.
        applet.setStub(this);
        applet.setSize(this.getWidth(), this.getHeight());
        this.add(applet, BorderLayout.CENTER);
        applet.init();
        applet.start();
        this.validate();
    }
    
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("java -jar Minecraft.jar <login>");
            System.exit(0);
        }
        
        // startPass is the argument count at which the password comes from the arguments. For
        // "user pass" the count is 2, so the password is args[1]. For "user -kABC pass" the count
        // is 3, the key is "ABC" and the password is args[2].
        int startPass = 2;
        String installKey = "";
        if (args.length >= 2 && args[1].startsWith("-k")) {
        	// This strips the "-k" prefix. "-k" alone gives an empty key, which the message below
        	// treats as no key.
        	installKey = args[1].substring(2);
        	startPass++;
        }
        
        String password = "";
        String readPassMessage = "Read pass from ";
        
        // Any other count, whether missing or extra arguments, reads the password from standard
        // input instead.
        if (args.length == startPass){
            password = args[startPass - 1];
            readPassMessage += "args";
        } else {
        	readPassMessage += "stream";
        	
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

            try {
                // readLine returns null at the end of the stream, so the password can reach the
                // constructor as null.
                password = br.readLine();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.out.println(readPassMessage + (installKey.isEmpty() ? "" : " with install key"));
        new MCGLFrame(args[0], password, installKey).setVisible(true);
    }

	public boolean isActive() {
		return true;
	}

	/**
	 * Resize requests from the applet are ignored; the frame's layout decides its size.
	 */
	public void appletResize(int width, int height) {

	}
	
	public AppletContext getAppletContext() {
		// No applet context is provided, so the applet cannot use context services.
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	public URL getDocumentBase() {
		try {
			return new URL("http://launcher-site.example/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keys are compared case-sensitively, and any other name gives null.
	 */
	public String getParameter(String key) {
		if (key.equals("login"))
			return login;
		if (key.equals("password"))
			return password;
		if (key.equals("key"))
			return installKey;
		return null;
	}
}
