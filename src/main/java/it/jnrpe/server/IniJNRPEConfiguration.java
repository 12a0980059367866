/*
 * Reads the "commands" section of an INI file and adds each key to the command section as a
 * command. The first element of each value names the plugin, and the remaining elements are joined
 * into its command line. Errors from the INI parser are rethrown as the server's own
 * ConfigurationException.
 */
package it.jnrpe.server;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.configuration.HierarchicalINIConfiguration;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.lang.StringUtils;

/**
 * JNRPEConfiguration loaded from INI file.
 */
class IniJNRPEConfiguration extends JNRPEConfiguration {

    /* (non-Javadoc)
     * @see it.jnrpe.server.JNRPEConfiguration#load(java.io.File)
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void load(File confFile) throws ConfigurationException {

        String sPluginName;
        StringBuffer cmdLine;
        
        CommandsSection commandSection = getCommandSection();

        try {

            HierarchicalINIConfiguration confParser = new HierarchicalINIConfiguration(confFile);
            
            SubnodeConfiguration sc = confParser.getSection("commands");
            
            if (sc != null) {
                Iterator keys = sc.getKeys();
    
                while (keys.hasNext()) {
                    String sCommandName = (String) keys.next();
                    // The parser may split a value at commas into several strings, so joining them
                    // with commas restores the whole line before it is split into elements.
                    String sCommandLine = StringUtils.join(sc.getStringArray(sCommandName), ",");
                    String[] vElements = it.jnrpe.utils.StringUtils.split(sCommandLine, false);
        
                    sPluginName = vElements[0];
        
                    cmdLine = new StringBuffer();
                    // Element 0 is the plugin name, so the arguments start at 1. For example, "-w"
                    // and "a b" give -w "a b" with a trailing blank.
                    for (int i = 1; i < vElements.length; i++) {
                        cmdLine.append(quoteAndEscape(vElements[i])).append(" ");
                    }
        
                    commandSection.addCommand(sCommandName, sPluginName, cmdLine.toString());
                    
                }
            }
        } catch (org.apache.commons.configuration.ConfigurationException e) {
            throw new ConfigurationException(e);
        }

    }

    /**
     * Quote and escape whole values if the string contains one or more blank.
     * 
     * @param value the value to be converted
     * @return the converted value
     */
    private String quoteAndEscape(String value)
    {
        if(value.indexOf(' ') == -1){
            return value;
        }
        // A value without a blank is returned unchanged even if it holds quotes. For example, say
        // "hi" becomes "say \"hi\"".
        return "\"" + value.replace("\"", "\\\"") + "\"";
    }
}
