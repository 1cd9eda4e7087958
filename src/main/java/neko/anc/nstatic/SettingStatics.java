/*
 * Loads a JSON object from a stream and copies each of its entries into Core.settings, optionally
 * only when the file's version differs from the one stored before. The stored version sits under
 * the file name plus CONFIG_KEY and is written by the same copy, so the next load with unchanged
 * data is skipped.
 */
package neko.anc.nstatic;

import arc.Core;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class SettingStatics{
    public static final String className = "Settings (static)";
    
    public static final String CONFIG_KEY = "_config_version";
    
    
    public static void loadConfigByInputStream(String filename, boolean versionCheck, InputStream inputStream){
        String lastCfgVer = Core.settings.getString(getVersionKey(filename), "unknown");
        
        try{
            ObjectMapper mapper = new ObjectMapper();
            Map<String, Object> jsonData = mapper.readValue(inputStream, new TypeReference<>(){
            });
            
            if(!versionCheck){
                NekoLog.info(className, "Version checking is disabled. Loading config: " + filename);
                jsonData.forEach(Core.settings::put);
                return;
            }
            
            // With version checking on, a file lacking its version key is skipped entirely and
            // nothing is stored.
            if(!jsonData.containsKey(getVersionKey(filename))){
                NekoLog.warn(className, "Config file @ does not contain version key. Data version: @", filename, lastCfgVer);
                return;
            }
            
            String newVersion = jsonData.get(getVersionKey(filename)).toString();
            // The stored value defaults to "unknown", so a first load always counts as an update.
            if(lastCfgVer.equals(newVersion)){
                NekoLog.info(className, "Config @ is up to date. Version: @", filename, newVersion);
            }else{
                NekoLog.info(className, "Updating config @. Previous version: @, New version: @", filename, lastCfgVer, newVersion);
                jsonData.forEach(Core.settings::put);
            }
            inputStream.close();
            
        }catch(IOException e){
            NekoLog.error(className, "Error while loading input stream", e);
        }
    }
    
    /**
     * For "rules.json" the key is "rules.json_config_version".
     */
    private static String getVersionKey(String filename){
        return filename + CONFIG_KEY;
    }
}
