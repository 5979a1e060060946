/*
 * Copies a directory tree from one path to another. DirUtils_CopyDir is the public entry point: it
 * checks the arguments and turns any failure into false. It hands off to copyDir, which creates
 * the target directory, recurses into subdirectories and passes each regular file to copyFile.
 * copyFile streams the file's bytes in 1 KB chunks. Child paths are built by joining strings with
 * File.separator, and each source and target path is printed to standard output.
 */
package com.bratatix.tools.printersetting.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DirUtils {
    private static void copyDir(String sourceDir, String targetDir) throws IOException {
        File sDir = new File(sourceDir);
        // A source that is not a directory is skipped without an error, so the public method still
        // returns true.
        if (!sDir.isDirectory()){
            return ;
        }
        // 新建目标目录
        File file = new File(targetDir);
        // mkdirs also creates any missing parent directories; its boolean result is not checked.
        if(!file.exists()) {
            file.mkdirs();
        }
        // 获取源文件夹当前下的文件或目录
        File[] files = sDir.listFiles();
        for (File value : files) {
            String sourceFile = sourceDir + File.separator + value.getName();
            System.out.println(sourceFile);
            String targetFile = targetDir + File.separator + value.getName();
            System.out.println(targetFile);
            // 如果是目录
            if (value.isDirectory()) {
                // 递归调用
                copyDir(sourceFile, targetFile);
            }
            // This is a second independent check rather than an else, so an entry that is neither
            // a directory nor a file is skipped.
            if (value.isFile()) {
                System.out.println("正在复制文件：" + value.getName());
                copyFile(sourceFile, targetFile);
            }
        }
    }

    private static void copyFile(String file, String targetFile) throws IOException {
        // Both streams are closed when the copy ends or fails.
        // 新建文件输入流
        try (FileInputStream input = new FileInputStream(file);
             // 新建文件输出流
             FileOutputStream output = new FileOutputStream(targetFile)) {
            int temp;
            byte[] b = new byte[1024];
            // read returns -1 at end of file, and only temp bytes are written each time, so a
            // short last chunk is copied exactly; for example, a 2500-byte file is written as
            // 1024, 1024 and 452 bytes.
            while ((temp = input.read(b)) != -1) {
                output.write(b, 0, temp);
            }
            output.flush();
        }
    }

    public static boolean DirUtils_CopyDir(String sourceDir,String targetDir){
        // Only exact string equality is rejected, so "a/b" and "a/b/" count as different paths and
        // pass this check.
        if (sourceDir == null || targetDir == null || sourceDir.compareTo(targetDir) == 0){
            return false;
        }
        try {
            copyDir(sourceDir, targetDir);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

}
