/*
 * Reads and writes text lines, comma-separated key/value maps and raw bytes on the device file
 * system, and also checks existence, deletes files or whole directory trees, and looks up the
 * external storage path. Each public method first calls PermissionManager.hasStoragePermissions
 * and returns false or null when it fails, so these calls only work once PermissionManager holds
 * an Activity on API 23 and later. Every path argument has each literal {{packageName}} token
 * replaced by Mgyu666Application.packageName before use. saveMap formats entries and hands them to
 * saveLines, and saveBytes relies on createFile to build missing parent directories.
 */
package app.talralor;

import android.os.Environment;

import com.pritedex.sdk.Mgyu666Application;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileUtils {

    /**
     * Overwrites the file instead of appending to it.
     */
    public static boolean saveMap(String filepath, Map<String, String> map) {
        return saveMap(filepath, map, false);
    }

    /**
     * Each entry becomes one "key,value" line, in the map's key iteration order. A key or value
     * holding a comma produces a line that readMap later skips. Any exception, including one from
     * a null map, yields false.
     */
    public static boolean saveMap(String filepath, Map<String, String> map, boolean append) {
        if(!PermissionManager.hasStoragePermissions())
            return false;
        try {
            Iterator<String> iterator = map.keySet().iterator();
            List<String> list = new ArrayList<String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                list.add(key + "," + map.get(key));
            }
            return saveLines(filepath, list, append);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes from the last element to the first, each followed by CRLF, so ["a","b"] becomes
     * "b\r\na\r\n". The caller's list is emptied in the process and must therefore be mutable. An
     * IOException, including a missing parent directory, gives false; otherwise the result is
     * true.
     */
    public static boolean saveLines(String filepath, List<String> list, boolean append) {
        if(!PermissionManager.hasStoragePermissions())
            return false;
        filepath = filepath.replaceAll("(\\{\\{packageName\\}\\})", Mgyu666Application.packageName);
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = new FileOutputStream(filepath, append);
            osw = new OutputStreamWriter(fos, "UTF-8");
            int size = 0;
            // 从列表末尾开始逐行写入，写完即从列表移除
            while ((size = list.size()) > 0) {
                osw.write(list.get(size - 1));
                list.remove(size - 1);
                osw.write("\r\n");
            }
            osw.flush();
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (osw != null) {
                    osw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns lines in file order and stops at end of file or at the first line exactly equal to
     * "quit", which is dropped along with everything after it. An empty file gives an empty list.
     * Null means the permission was missing or the file could not be opened or read.
     */
    public static List<String> readLines(String filepath) {
        if(!PermissionManager.hasStoragePermissions())
            return null;
        filepath = filepath.replaceAll("(\\{\\{packageName\\}\\})", Mgyu666Application.packageName);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filepath));
            List<String> list = new ArrayList<String>();
            String line = br.readLine();
            while (line != null && !line.equals("quit")) {
                list.add(line);
                line = br.readLine();
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Keeps only lines that split into exactly two comma-separated parts, e.g. "k,v" maps k to v.
     * "k,v,w" is dropped, and so is "k," because split discards the trailing empty string and
     * leaves one part. For a repeated key, the later line wins. It stops on "quit" the same way
     * readLines does.
     */
    public static Map<String, String> readMap(String filepath) {
        if(!PermissionManager.hasStoragePermissions())
            return null;
        filepath = filepath.replaceAll("(\\{\\{packageName\\}\\})", Mgyu666Application.packageName);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filepath));
            Map<String, String> map = new HashMap<String, String>();
            String line = br.readLine();
            while (line != null && !line.equals("quit")) {
                String[] array = line.split(",");
                if (array.length == 2) {
                    // 把KV存入map备用
                    map.put(array[0], array[1]);
                }
                line = br.readLine();
            }
            return map;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean fileExists(String filePath) {
        if(!PermissionManager.hasStoragePermissions())
            return false;
        try {
            filePath = filePath.replaceAll("(\\{\\{packageName\\}\\})", Mgyu666Application.packageName);
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true whenever the path existed, even if some deletions failed, and false only when
     * nothing was there.
     */
    public static boolean deleteFile(String filepath) {
        if(!PermissionManager.hasStoragePermissions())
            return false;
        filepath = filepath.replaceAll("(\\{\\{packageName\\}\\})", Mgyu666Application.packageName);
        File file = new File(filepath);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // 逐层遍历：先删除文件并收集子目录，最后逆序删除所有目录
                List<File> files = new ArrayList<File>();
                files.add(file);
                File[] children = null;
                // files serves first as a breadth-first queue of directories to list, with index
                // pointing at the next one, and then as the stack the deletion pass pops from.
                int index = 0;
                while (true) {
                    // listFiles gives null for a directory that cannot be listed.
                    children = files.get(index++).listFiles();
                    if (children == null) {
                        // The null branch must also check for the end of the queue, or the next
                        // get would run past it; at the end it goes on to the deletion pass below.
                        if (index < files.size()) {
                            continue;
                        }
                        children = new File[0];
                    }
                    for (int i = 0; i < children.length; i++) {
                        if (children[i].isFile()) {
                            children[i].delete();
                        } else if (children[i].isDirectory()) {
                            files.add(children[i]);
                        }
                    }
                    // Once every queued directory has been listed, they are deleted from last
                    // added to first, so children go before their parents. For example, a queue of
                    // [root, root/a, root/a/b] deletes b, then a, then root. A failed delete is
                    // ignored.
                    if (index == files.size()) {
                        while (files.size() > 0) {
                            files.get(--index).delete();
                            files.remove(index);
                        }
                        break;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 保存Byte[]到文件
     */ 
    public final static boolean saveBytes(byte[] buf, String filepath) {
    	if(!PermissionManager.hasStoragePermissions())
            return false;
		filepath = filepath.replaceAll("(\\{\\{packageName\\}\\})", Mgyu666Application.packageName);
		boolean result = false;
        // createFile makes missing parents and replaces a directory at this path with a file. A
        // null from it, or a null buf, returns false before anything is written.
        File file = createFile(filepath);
        if (file == null || buf == null){
        	return result;
        }
        
        BufferedOutputStream bos = null;
        try {
            // Opens without append, so existing content is replaced.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(buf);
            bos.flush();
            Logger.info("LocalFileOperate","saveFile：保存成功-" +filepath);
            result = true;
        }  catch (Exception e) {
            e.printStackTrace();
            Logger.error("LocalFileOperate","saveFile：保存失败-" +filepath);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    // 关闭失败时忽略
                }
            }
        }
		return result;
	}

    /**
     * 创建文件，必要时逐级创建上级目录
     * @param filepath
     */
    public final static File createFile(String filepath) {
    	if(!PermissionManager.hasStoragePermissions())
            return null;
    	filepath = filepath.replaceAll("(\\{\\{packageName\\}\\})", Mgyu666Application.packageName);
    	
    	File file = new File(filepath);
        if (!file.exists()) {
        	//逐级创建上级目录
        	String[] dirs = filepath.split("/");
        	String parentPath = "";
        	for(int i=0;i<dirs.length-1;i++) {
        		parentPath += "/"+dirs[i];
        		File dir = new File(parentPath);
        		if(!dir.exists()) dir.mkdir();
        	}		        	
			try {
				// createNewFile returns false if the file appeared after the exists check, and the
				// method then gives null.
				if (!file.createNewFile()) {
					file = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
        } else if(file.isDirectory()) {
        	//目标是目录时先删除，再创建文件
        	deleteFile(filepath);
			try {
				if (!file.createNewFile()) {
					file = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
        }
        // An existing regular file comes back untouched with its content; otherwise this is a new
        // empty file or null.
        return file;
    }
    
    public static final boolean isExternalStorageAvailable() {
    	if(!PermissionManager.hasStoragePermissions())
            return false;
        // Mounted?
        boolean mediaAvailable = (Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState());

        // True when the media is mounted, or when primary storage cannot be removed, even if it is
        // not reported as mounted.
        return mediaAvailable || !Environment.isExternalStorageRemovable();
    }
    
    /**
     * 获取sdcard存储路径
     */
    public static final String getExternalStoragePath() {
    	if(!PermissionManager.hasStoragePermissions())
            return null;
        String path = null;
		if (isExternalStorageAvailable()) {
			path = Environment.getExternalStorageDirectory().getPath();
		}
		return path;
    }

}
