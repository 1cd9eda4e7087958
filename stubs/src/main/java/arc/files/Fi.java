// Stand-in for Arc's Fi: a file or folder on disk.
package arc.files;

import java.io.File;

/**
 * Wraps one java.io.File; list gives an empty array when the path is not a readable folder.
 */
public class Fi{
    private final File file;

    public Fi(String path){
        this(new File(path));
    }

    public Fi(File file){
        this.file = file;
    }

    public Fi[] list(){
        File[] files = file.listFiles();
        if(files == null) return new Fi[0];
        Fi[] result = new Fi[files.length];
        for(int i = 0; i < files.length; i++) result[i] = new Fi(files[i]);
        return result;
    }

    public Fi child(String name){
        return new Fi(new File(file, name));
    }

    public boolean delete(){
        return file.delete();
    }

    public void mkdirs(){
        file.mkdirs();
    }

    public File file(){
        return file;
    }

    public String nameWithoutExtension(){
        String name = file.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
