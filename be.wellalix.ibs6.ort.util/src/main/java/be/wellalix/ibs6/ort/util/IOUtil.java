package be.wellalix.ibs6.ort.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class IOUtil {


  /**
   * Copies the given source to the given target. If the source is a directory, the target must be a
   * directory too. If the source is a file, the target can be a file or a directory. If the target does not
   * exists, it will be created. As such, the target can be a file in a non-existing directory.
   * 
   * @param source
   *          The source to copy. Can be a file, a directory or a file in a resource bundle.
   * @param target
   *          The target. Can be a file, or a directory.
   */
  public static void copy(String source, String target) {
    File sourceFile = new File(source);
    File targetFile = new File(target);

    // Regular (non resource bundle) source.
    if (sourceFile.exists()) {
      if (sourceFile.isFile()) {
        // Normal mode, source and target are existing files.
        if (targetFile.exists() && targetFile.isFile()) {
          copyFile(sourceFile, targetFile);
        } else if (targetFile.exists() && targetFile.isDirectory()) {
          // There is an existing target dir, we copy the file without renaming it.
          File newTargetFile = new File(targetFile.getPath() + File.separator + sourceFile.getName());
          copyFile(sourceFile, newTargetFile);
        } else if (!targetFile.exists()) {
          // There is no existing target. We copy to the given target.
          targetFile.getAbsoluteFile().getParentFile().mkdirs();
          copyFile(sourceFile, targetFile);
        }
      } else if (sourceFile.isDirectory()) {
        // Copying a directory, so the target must be a directory too.
        if (!targetFile.exists() || targetFile.isDirectory()) {
          // All fine. Create the target directory, if it was not created before.
          targetFile.mkdirs();

          // Now we recursively copy all the sub elements to the target dir. The sub elemennts name
          // will be conserved.
          for (String childSource : sourceFile.list()) {
            // Each child is copied to the entry of the same name in the target directory.
            copy(new File(sourceFile, childSource).getPath(), new File(targetFile, childSource).getPath());
          }

        } else {
          // Illegal combination.
          throw new UnsupportedOperationException("Unable to copy the directory " + source + " to a non directory " + target +
              " Consider using archiveToZip.");
        }
      } else {
        throw new UnsupportedOperationException("copy from " + source + " to " + target + " is not yet supported.");
      }
    } else {
      // A path that is not on disk is read as a classpath resource through this class's loader.
      // The target must then be a file.
      copyResource(source, target, IOUtil.class.getClassLoader());
    }
  }

  /**
   * Copies a resource from the source with the given classloader to the given target. The target
   * MUST be a file.
   * 
   * @param source
   * @param target
   * @param classLoader
   */
  public static void copyResource(String source, String target, ClassLoader classLoader) {
    File targetFile = new File(target);

    InputStream sourceStream = null;
    OutputStream targetStream = null;

    try {
      sourceStream = classLoader.getResourceAsStream(source);

      if (sourceStream == null) {
        throw new RuntimeException("The resource " + source + " was not found with classLoader " + classLoader);
      }

      if (!targetFile.exists()) {
        // The parent directories of the target are created when missing.
        targetFile.getAbsoluteFile().getParentFile().mkdirs();
      }

      targetStream = new FileOutputStream(targetFile);

      copy(sourceStream, targetStream);

    } catch (Exception e) {
      throw new RuntimeException("Failed to copy resource " + source + " to " + target, e);
    } finally {
      try {
        if (targetStream != null) {
          targetStream.close();
        }

        if (sourceStream != null) {
          sourceStream.close();
        }

      } catch (Exception e) {
        throw new RuntimeException("Failed to close the streams", e);
      }
    }
  }

  public static void copyFile(File sourceFile, File targetFile) {
    if (!sourceFile.exists()) {
      throw new IllegalArgumentException("The source file " + sourceFile.getAbsolutePath() + " does not exists.");
    }

    if (!sourceFile.isFile()) {
      throw new IllegalArgumentException("The source file " + sourceFile.getAbsolutePath() + " is not a file.");
    }

    InputStream sourceStream = null;
    OutputStream targetStream = null;

    try {
      sourceStream = new FileInputStream(sourceFile);
      // An existing target is truncated and overwritten. Its parent directory must already exist.
      targetStream = new FileOutputStream(targetFile);

      copy(sourceStream, targetStream);
    } catch (Exception e) {
      throw new RuntimeException("Failed to copy " + sourceFile + " to " + targetFile, e);
    } finally {
      try {

        if (targetStream != null) {
          targetStream.close();
        }

        if (sourceStream != null) {
          sourceStream.close();
        }

      } catch (Exception e) {
        throw new RuntimeException("Failed to close the streams", e);
      }
    }
  }

  /**
   * Archives a given source to the given zip file. The source can be a file or a directory.
   * 
   * @param source
   * @param target
   */
  public static void archiveToZip(String source, final String target) {
    File sourceFile = new File(source);

    if (!sourceFile.exists()) {
      throw new IllegalArgumentException("The source file " + source + " does not exist.");
    }

    final String basePath = sourceFile.getPath();
    ZipOutputStream out = null;

    try {
      out = new ZipOutputStream(new FileOutputStream(target));

      if (sourceFile.isFile()) {
        // For a single file the base is its parent path including the separator, so the entry name
        // is just the file name.
        zip(basePath.substring(0, basePath.lastIndexOf(File.separator) + 1), basePath, out);
      } else {
        // For a directory the base ends with a separator, so entry names are relative to it. The
        // directory itself gets no entry, and empty subdirectories produce none either.
        zip(basePath + File.separator, basePath, out);
      }

    } catch (Exception e) {
      throw new RuntimeException("Failed to zip the source " + source + " to " + target, e);
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          throw new RuntimeException("Failed to close the zip output strean " + target, e);
        }
      }
    }
  }

  private static void zip(final String basePath, final String filePath, ZipOutputStream out) throws IOException {
    File file = new File(filePath);

    if (file.isDirectory()) {
      // Recursively zip all the subfiles / directories.
      for (String subFileName : file.list()) {
        File subFile = new File(file, subFileName);

        zip(basePath, subFile.getPath(), out);
      }
    } else {
      // Checking if file is locked or not
      if (!isFileLocked(file)) {
        // file is not locked so we put a new zip entry.
        // We don't zip the locked files.
        FileInputStream in = new FileInputStream(file);
        // Entry names keep the platform separator. For example, under base "logs\" the file
        // "logs\x\y.log" becomes "x\y.log".
        out.putNextEntry(new ZipEntry(file.getPath().replace(basePath, "")));
        copy(in, out);
        in.close();
      }
    }
  }

  /**
   * Read all data from the given input stream and copies it to the given output stream.
   * 
   * @param in
   * @param out
   * @throws IOException
   */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    // Transfer bytes from in to out
    byte[] buf = new byte[2048];
    int len;

    // Stops at end of stream. Neither stream is closed here; the caller owns both.
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
  }

  /**
   * Extracts everything from the input zip file to the given target directory.
   * 
   * @param sourceZip
   * @param target
   */
  public static void extractFromZip(String sourceZip, String target) {
    File sourceZipFile = new File(sourceZip);

    if (!sourceZipFile.exists()) {
      throw new IllegalArgumentException("The given source " + sourceZip + " does not exits.");
    }

    File targetFile = new File(target);

    if (!targetFile.exists()) {
      targetFile.mkdirs();
    }

    if (targetFile.isFile()) {
      throw new IllegalArgumentException("The given target " + target + " is not a directory.");
    }

    ZipFile zipFile = null;

    try {
      String basePath = targetFile.getPath();
      String canonicalBasePath = targetFile.getCanonicalPath();
      // The separator is appended so that a sibling such as "out2" does not pass the prefix test
      // for "out".
      String canonicalBasePrefix = canonicalBasePath.endsWith(File.separator) ? canonicalBasePath
          : canonicalBasePath + File.separator;

      zipFile = new ZipFile(sourceZipFile);
      Enumeration<? extends ZipEntry> entries = zipFile.entries();

      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        File targetEntryFile = new File(basePath + File.separator + entry.getName());
        String canonicalEntryPath = targetEntryFile.getCanonicalPath();

        // Rejects any entry whose canonical path resolves outside the target directory. An entry
        // resolving to the target itself is allowed.
        if (!canonicalEntryPath.equals(canonicalBasePath) && !canonicalEntryPath.startsWith(canonicalBasePrefix)) {
          throw new IOException("The zip entry " + entry.getName() + " is outside of the target directory " + target);
        }

        if (entry.isDirectory()) {
          if (!targetEntryFile.exists()) {
            targetEntryFile.mkdirs();
          }
        } else {

          if (!targetEntryFile.exists()) {
            // Parents are created per file, because a file entry may come before its directory
            // entry or have none.
            targetEntryFile.getParentFile().mkdirs();
          }

          InputStream in = zipFile.getInputStream(entry);
          // Existing files at the entry path are overwritten.
          OutputStream out = new FileOutputStream(targetEntryFile);
          copy(in, out);

          in.close();
          out.close();
        }
      }
    } catch (Exception e) {
      throw new RuntimeException("Failed to extract the zip " + sourceZip + " to " + target, e);
    } finally {
      if (zipFile != null) {
        try {
          zipFile.close();
        } catch (IOException e) {
          throw new RuntimeException("Failed to close the zip file " + sourceZip, e);
        }
      }
    }
  }

  /**
   * Returns false for a missing file. Any lock taken here is released before returning, so the
   * answer can be outdated by the time it is used.
   */
  public static boolean isFileLocked(File file) {
    boolean isLocked = false;
    FileLock lock = null;
    FileChannel outChannel = null;

    if (!file.exists()) {
      return false;
    }

    try {
      // Opening in "rw" mode means an unwritable file also throws, and is then reported as locked.
      outChannel = new RandomAccessFile(file, "rw").getChannel();

      // Checking is file is locked or not
      try {
        lock = outChannel.tryLock();

        // A null result means another process holds a lock.
        if (lock == null) {
          // We didn't get the lock meaning someone else is locking it.
          isLocked = true;
        }
      } catch (OverlappingFileLockException overlapException) {
        // Couldn't get lock because a lock on the file is already held within this virtual machine
        isLocked = true;
        lock = null;
        outChannel = null;
      }

    } catch (Exception e) {
      isLocked = true;
    } finally {
      try {
        if (lock != null) {
          lock.release();
        }

        if (outChannel != null) {
          outChannel.close();
        }
      } catch (IOException e) {
        throw new RuntimeException(e.toString(), e);
      }
    }
    return isLocked;
  }
}
