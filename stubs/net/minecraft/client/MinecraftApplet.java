// Stand-in for the game's applet, which is not part of this project: the launcher loads this
// class from bin/mcgl.jar. It only shows what the launcher hands it.
package net.minecraft.client;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Label;

public class MinecraftApplet extends Applet {
	private static final long serialVersionUID = 1L;

	public void init() {
		String login = getParameter("login");
		String password = getParameter("password");
		System.out.println("Game stand-in: login=" + login + " key=" + getParameter("key")
				+ " password=" + (password == null || password.isEmpty() ? "none" : "given")
				+ " size=" + getWidth() + "x" + getHeight()
				+ " natives=" + System.getProperty("org.lwjgl.librarypath"));
		Label label = new Label("Logged in as " + login);
		label.setForeground(Color.WHITE);
		add(label);
	}

	public void start() {
		System.out.println("Game stand-in started");
	}

	public void stop() {
		System.out.println("Game stand-in stopped");
	}

	public void destroy() {
		System.out.println("Game stand-in destroyed");
	}
}
