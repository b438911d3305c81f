/*
 * Extracts a zip archive into a target directory on a background AsyncTask, and deletes the
 * archive once extraction fully succeeds. Entries are listed through a ZipInputStream and their
 * bytes are read through a ZipFile opened on the same file. Entries that resolve outside the
 * target directory, or that sit under macOS metadata folders, are skipped.
 */
package translator;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {
    /**
     * Returns immediately, and the caller is not notified when extraction ends.
     */
    public void unzip(String zipFilePath, String targetPath) {
        (new ExtractTask(true)).execute(new String[]{zipFilePath, targetPath});
    }

    private class ExtractTask extends AsyncTask {
        private String zipFilePath;
        private boolean flag;

        public ExtractTask(boolean b) {
            this.flag = b;
        }

        /**
         * Returns "success" or "error". params must hold the archive path followed by the target
         * directory.
         */
        protected String extractZip(String ...params) {
            zipFilePath = params[0];
            String targetPath = params[1];
            ZipFile zipFile = null;
            ZipInputStream zipIn = null;
            try {
                File archiveFile = new File(zipFilePath);

                // A missing archive is reported as an error without creating the target directory.
                if (!archiveFile.exists()) return "error";

                // 解压目标目录的规范路径，用于拒绝跳出目标目录的条目
                String targetCanonical = new File(targetPath).getCanonicalPath() + File.separator;

                zipFile = new ZipFile(archiveFile);
                zipIn = new ZipInputStream(new FileInputStream(archiveFile));
                ZipEntry entry = null;
                while ((entry = zipIn.getNextEntry()) != null) {
                    final String filePath = entry.getName();
                    AppLog.log("zip","解压"+filePath);
                    // Drops the macOS resource-fork entries bundled by some archivers.
                    if (filePath!=null&&filePath.contains("__MACOSX/")){
                        continue;
                    }
                    File file = new File(targetPath + File.separator + filePath);
                    // The trailing separator on targetCanonical keeps a sibling such as
                    // /data/out2/x from matching the target /data/out.
                    if (!file.getCanonicalPath().startsWith(targetCanonical)) {
                        continue;
                    }

                    // Directory entries only create folders. Files still get their parent folders
                    // made below, because some archives omit directory entries.
                    if (entry.isDirectory()) {
                        file = new File(targetPath + File.separator + filePath);
                        file.mkdirs();
                        continue;
                    }
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    int readLen = -1;
                    byte[] buf = new byte[1024];
                    // Each file is overwritten if it already exists. The data comes from the
                    // ZipFile and not from zipIn, which only drives the iteration.
                    try (OutputStream out = new FileOutputStream(file);
                         InputStream zipStream = zipFile.getInputStream(entry)) {
                        while ((readLen = zipStream.read(buf)) != -1) {
                            out.write(buf, 0, readLen);

                        }
                    }

                }
            } catch (Exception e) {
                // An archive that failed partway is kept.
                e.printStackTrace();
                return "error";
            } finally {
                // Both handles are closed whether extraction succeeded or failed.
                try {
                    if (zipIn != null) zipIn.close();
                    if (zipFile != null) zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "success";
        }

        /**
         * Runs on the main thread after extraction. The archive is kept on error, so a retry can
         * use it.
         */
        protected void finishExtract(final String result) {
            super.onPostExecute(result);
            if ("success".equals(result)) {
                //解压成功后删除压缩文件
                (new File(zipFilePath)).delete();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Bridges the untyped AsyncTask signature to extractZip, and relies on execute having
            // been given a String array.
            return extractZip((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result){
            finishExtract((String) result);
        }
    }
}
