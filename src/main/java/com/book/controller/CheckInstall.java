/*
 * Unpacks bundled app data from the APK assets into a ysdataNU folder under external storage,
 * copying each piece only when its target is absent. check sets MainActivity.dataPath to the
 * external storage root and then calls assetsDataToSD. That method copies the database file and
 * the rpic, books and resource asset folders. Folder copies walk the asset tree recursively
 * through copyFolderFromAssets, which passes each file to copyFileFromAssets and then
 * assetscopyFile. Right after the books folder is first copied, chapter URLs and book image paths
 * in the database are rewritten as absolute paths. CopySdcardFile and copy perform a separate
 * file-system-to-file-system copy that reports 0 or -1.
 */
package com.book.controller;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.book.dao.implement.BookDAOImpl;
import com.solbeno.newui.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CordovaWebView;

public class CheckInstall {
	private static final String TAG = "CheckInstall";
	private Context context = null;
	private CordovaWebView view =null;
	public CheckInstall(Context context,CordovaWebView view){
		this.context = context;
		this.view = view;
	}
			
	/**
	 * Copies one file in 1024-byte chunks and returns 0 on success, or -1 if opening, reading,
	 * writing or closing throws any exception.
	 */
	public int CopySdcardFile(String fromFile, String toFile)
	{
	
		try
		{
			InputStream fosfrom = new FileInputStream(fromFile);
			OutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			// read returns -1 at end of stream, which ends the loop.
			while ((c = fosfrom.read(bt)) > 0)
			{
				fosto.write(bt, 0, c);
			}
			fosfrom.close();
			fosto.close();
			return 0;

		}
		
		catch (Exception ex)
		{
			return -1;
		}
	   }

/**
 * Recursively copies a directory's contents and returns -1 only when the source does not exist,
 * otherwise 0. Child names are appended directly, so both paths need a trailing separator:
 * copy("/a/", "/b/") writes /a/x.txt to /b/x.txt and recurses into /a/sub/ as /b/sub/.
 */
public int copy(String fromFile, String toFile)
{

	File root = new File(fromFile);

	if (!root.exists())
	{
		return -1;
	}


	File[] currentFiles;
	currentFiles = root.listFiles();
	File targetDir = new File(toFile);
	if (!targetDir.exists())
	{
		// mkdirs also creates missing parent folders, so the target can be several levels deep.
		targetDir.mkdirs();
	}


	for (int i = 0; i < currentFiles.length; i++)
	{
		if (currentFiles[i].isDirectory())
		{
		   copy(currentFiles[i].getPath() + "/", toFile + currentFiles[i].getName() + "/");
		}
		else
		{
		   CopySdcardFile(currentFiles[i].getPath(), toFile + currentFiles[i].getName());
		}
	}



	return 0;
}


public void assetsDataToSD(Context context) {
    try {
        Log.d("开始复制", "开始复制");
        // The folder must exist before the database file can be written into it.
        File targetDir = new File(MainActivity.dataPath+"/ysdataNU/");
		if (!targetDir.exists())
		{
			targetDir.mkdirs();
		}
		File dbfile = new File(MainActivity.dataPath+"/ysdataNU/ysbook.db");
		// The database is copied only when absent, so an existing database is never overwritten.
		if(!dbfile.exists()){
			copyFileFromAssets(context, "ysbook.db",
	        		MainActivity.dataPath+"/ysdataNU/ysbook.db");
		}
        File targetPic = new File(MainActivity.dataPath+"/ysdataNU/rpic");
		// Each asset folder is copied only when its target folder is absent; once the folder
		// exists, later calls skip it.
		if (!targetPic.exists())
		{
			targetPic.mkdirs();
			copyFolderFromAssets(context, "rpic",
					MainActivity.dataPath+"/ysdataNU/rpic");
		}
        File targetBooks = new File(MainActivity.dataPath+"/ysdataNU/books");
		if (!targetBooks.exists())
		{
			targetBooks.mkdirs();
			copyFolderFromAssets(context, "books",
        		MainActivity.dataPath+"/ysdataNU/books");
			// This runs only in the branch where books was just created, so each stored chapterurl
			// and book img gets the absolute prefix once. SQLite's || concatenates, so a
			// chapterUrl of c1.html becomes <dataPath>/ysdataNU/books/c1.html. The database copied
			// above must already be in place.
			new BookDAOImpl().update("update chapter set chapterurl='"+MainActivity.dataPath+"/ysdataNU/books/' || chapterUrl");
			Log.d("sql","update chapter set chapterurl='"+MainActivity.dataPath+"/ysdataNU/books/' +chapterUrl");
			new BookDAOImpl().update("update book set img='"+MainActivity.dataPath+"/ysdataNU/resource/' || img");
			Log.d("sql","update book set img='"+MainActivity.dataPath+"/ysdataNU/resource/'+img");
		}
        File targetResource = new File(MainActivity.dataPath+"/ysdataNU/resource");
		if (!targetResource.exists())
		{
			targetResource.mkdirs();
			copyFolderFromAssets(context, "resource",
	        		MainActivity.dataPath+"/ysdataNU/resource");
		}
    } catch (Exception e) {
        e.printStackTrace();
        Log.d("复制错误 ", e.getMessage());
    }
}

/**
 * Closes the passed-in stream itself; an IOException is printed, not rethrown, and the partly
 * written file is removed.
 */
public void assetscopyFile(InputStream assetsFileInputStream, String targetFileFullPath)
        throws FileNotFoundException {
    try {  
      OutputStream myOutput = new FileOutputStream(targetFileFullPath);   
      byte[] buffer = new byte[1024];  
      int length = assetsFileInputStream.read(buffer);  
      while (length > 0){  
          myOutput.write(buffer, 0, length); 
          length = assetsFileInputStream.read(buffer);
      }

      //Close the streams  
      myOutput.flush();  
      assetsFileInputStream.close();  
      myOutput.close();
    } catch (IOException e) {
        e.printStackTrace();
        new File(targetFileFullPath).delete();
    }
}

/**
 * 复制 Assets 的文件夹路径
 *
 * @param rootDirFullPath
 *            assets中文件夹的路径
 * @param targetDirFullPath
 *            sd卡的路径
 */
public void copyFolderFromAssets(Context context, String rootDirFullPath, String targetDirFullPath) {
    Log.d(TAG, "copyFolderFromAssets rootDirFullPath-" + rootDirFullPath + " targetDirFullPath-" + targetDirFullPath);
    try {
        // AssetManager.list returns the entry names directly under the asset path; if it throws,
        // this folder is skipped with a stack trace.
        String[] listFiles = context.getAssets().list(rootDirFullPath);
        for (String string : listFiles) {
        	Log.d(TAG, "name-" + rootDirFullPath + "/" + string);
        	if(isFileByName(string)) {
        		copyFileFromAssets(context, rootDirFullPath+"/"+string, targetDirFullPath+"/"+string);
        	} else {
                String childRootDirFullPath = rootDirFullPath+"/"+string;
                String childTargetDirFullPath = targetDirFullPath+"/"+string;
                File f = new File(childTargetDirFullPath);
                // The target subfolder is created before recursing, so its files have a directory
                // to be written into.
                f.mkdirs();
                copyFolderFromAssets(context, childRootDirFullPath, childTargetDirFullPath);
            }
        }
    } catch (IOException e) {
        e.printStackTrace();
    }
}

// Names containing a dot are treated as files, the rest as folders
private boolean isFileByName(String string) {
	if(string.contains(".")) {
		return true;
	}
	return false;
}
/**
 * @param assetsFilePath
 *            当前assets文件下文件的路径
 * @param targetFileFullPath
 *            文件的绝对路径
 */
public void copyFileFromAssets(Context context, String assetsFilePath, String targetFileFullPath) {
    try {
        // The opened stream is passed to assetscopyFile, which closes it; a failure to open is
        // only printed.
        InputStream assetsFileInputStream = context.getAssets().open(assetsFilePath);
        assetscopyFile(assetsFileInputStream, targetFileFullPath);
    } catch (IOException e) {
        e.printStackTrace();
    }
}
public void check(){
	        // dataPath must be set first, because every path in assetsDataToSD is built from it.
	        MainActivity.dataPath = Environment.getExternalStorageDirectory()
	                .getAbsolutePath();
	        assetsDataToSD(context);
}
}
