/*
 * Stand-in for it.jnrpe.server.plugins.DynaPluginRepository, part of the NRPE server library that no registry
 * serves. Written from its caller (JNRPEServer): it reads the plugin definition XML files of a directory with
 * jnrpe-lib's own parser; the plugin classes come from the program's class path.
 */
package it.jnrpe.server.plugins;

import it.jnrpe.plugins.PluginConfigurationException;
import it.jnrpe.plugins.PluginRepository;
import it.jnrpe.utils.PluginRepositoryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plugin repository filled from the plugin definition files (*.xml) of a directory.
 */
public class DynaPluginRepository extends PluginRepository {

	/**
	 * Adds the plugins defined in every *.xml file of the directory; a missing directory adds none.
	 * 
	 * @param dir directory holding the plugin definitions
	 * @throws PluginConfigurationException if a definition cannot be read
	 */
	public void load(File dir) throws PluginConfigurationException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!f.getName().endsWith(".xml")) {
				continue;
			}
			try (InputStream in = new FileInputStream(f)) {
				PluginRepositoryUtil.loadFromXmlPluginPackageDefinitions(this, getClass().getClassLoader(), in);
			} catch (IOException e) {
				throw new PluginConfigurationException(e);
			}
		}
	}
}
