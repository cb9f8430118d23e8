// Stand-in for the class-loader library's listener: told of what a JCLCl loads.
package jcl.loader;

import java.util.jar.Manifest;

public interface LoadListener
{
	public void loadedClass(String name);

	public void loadedResource(String name);

	public void loadedPackage(String name, Manifest mf);
}
