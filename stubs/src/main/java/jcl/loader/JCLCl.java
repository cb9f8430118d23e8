// Stand-in for the class-loader library's JCLCl: a URLClassLoader that takes jars one by one and
// tells its listeners of each class, resource and package it defines from them.
package jcl.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

public class JCLCl extends URLClassLoader
{
	private final List<LoadListener> listeners = new ArrayList<>();

	static
	{
		registerAsParallelCapable();
	}

	/** Also the constructor that -Djava.system.class.loader calls. */
	public JCLCl(ClassLoader parent)
	{
		super(new URL[0], parent);
	}

	public void addFile(File file) throws MalformedURLException
	{
		addURL(file.toURI().toURL());
	}

	public synchronized void addLoadListener(LoadListener listener)
	{
		listeners.add(listener);
	}

	public synchronized void remLoadListener(LoadListener listener)
	{
		listeners.remove(listener);
	}

	private synchronized LoadListener[] listeners()
	{
		return listeners.toArray(new LoadListener[0]);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		Class<?> c = super.findClass(name);
		for (LoadListener l : listeners())
			l.loadedClass(name);
		return c;
	}

	@Override
	public URL findResource(String name)
	{
		URL url = super.findResource(name);
		if (url != null)
			for (LoadListener l : listeners())
				l.loadedResource(name);
		return url;
	}

	@Override
	protected Package definePackage(String name, Manifest man, URL url)
	{
		Package p = super.definePackage(name, man, url);
		for (LoadListener l : listeners())
			l.loadedPackage(name, man);
		return p;
	}
}
