/*
 * Loads an optional patch jar from the app's files directory with a DexClassLoader, then uses
 * reflection on BaseDexClassLoader.pathList and DexPathList.dexElements to replace the app
 * loader's element array with one that lists the patch's elements first. Class lookup walks that
 * array in order, so patch classes shadow same-named app classes loaded afterwards. Classes the
 * app loader has already loaded are not replaced, so this must run early. Reflection errors of the
 * three caught kinds are logged and leave the app loader unchanged.
 */
package app.talralor;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class PatchLoader {
    public static void loadPatchJar(Context context) {
        File filesDir = context.getFilesDir();
        File patchFile = new File(filesDir, "Yx3xPatch.jar");
        File optimizedDirectory = new File(filesDir, "optimization");
        // The optimized-output directory is created even when no patch file exists.
        if (!optimizedDirectory.exists()) {
            optimizedDirectory.mkdir();
        }
        if (!patchFile.exists()) {
            return;
        }
        // This loader is both the patch loader's parent and the loader whose path list gets
        // rewritten, so it is read as a BaseDexClassLoader.
        ClassLoader parentLoader = context.getClassLoader();
        DexClassLoader dexClassLoader = new DexClassLoader(
                patchFile.getAbsolutePath(),
                optimizedDirectory.getAbsolutePath(),
                null,
                parentLoader
        );
        try {
            Object patchPathList = readField(dexClassLoader, "dalvik.system.BaseDexClassLoader", "pathList");
            Object exDexElements = readField(patchPathList, "dalvik.system.DexPathList", "dexElements");

            Object parentPathList = readField(parentLoader, "dalvik.system.BaseDexClassLoader", "pathList");
            Object dexElements = readField(parentPathList, "dalvik.system.DexPathList", "dexElements");

            // Put the patch's dex elements in front of the app's so patched classes are found first
            int exLength = Array.getLength(exDexElements);
            int length = Array.getLength(dexElements);
            // The new array takes the patch array's runtime element type so it can be stored in
            // the dexElements field. Example: 1 patch element and 3 app elements give 4 slots, the
            // patch at index 0 and the app at 1 to 3.
            Class<?> componentType = exDexElements.getClass().getComponentType();
            Object merged = Array.newInstance(componentType, exLength + length);
            System.arraycopy(exDexElements, 0, merged, 0, exLength);
            System.arraycopy(dexElements, 0, merged, exLength, length);

            Field field = parentPathList.getClass().getDeclaredField("dexElements");
            field.setAccessible(true);
            field.set(parentPathList, merged);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the field up on the named class rather than on the instance's class, so it works for
     * loaders that only inherit the private field.
     */
    private static Object readField(Object instance, String className, String fieldName)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Class<?> clazz = Class.forName(className);
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(instance);
    }
}
