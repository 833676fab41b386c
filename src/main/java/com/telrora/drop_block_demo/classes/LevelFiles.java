/*
 * Saves, lists, deletes and loads level files kept in the drop_block folder of external storage,
 * and loads campaign levels shipped as assets. Levels use a line-based text format: a count line
 * such as "3;", then one semicolon-separated line per block with x, y, rotation, width, height,
 * gravity direction, type and circular flag, then free description text. Both saving paths and
 * getLevelData write this format, and the two loaders parse it back into BlockDef arrays. A
 * successful load also puts the parsed blocks in loadBlocks and the trailing text in levelInfo, so
 * callers read those static fields after loading.
 */
package com.telrora.drop_block_demo.classes;

import android.content.Context;
import android.os.Environment;

import com.telrora.drop_block_demo.block.Block;
import com.telrora.drop_block_demo.block.BlockDef;
import com.telrora.rokon.Debug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class LevelFiles {
	/**
	 * Blocks from the most recent successful load; a failed load does not assign it, so it keeps
	 * the previous value.
	 */
	public static BlockDef[] loadBlocks;
	/**
	 * Set only by the Block[] overload of saveLevel, after the blocks and description are written.
	 */
	public static String lastSavedFilename;
	/**
	 * Text after the block lines of the last loaded level, with "\n" after each line, or null when
	 * there was none.
	 */
	public static String levelInfo = null;
	/**
	 * Folder name relative to the external storage root; every file path here is built as PATH +
	 * "/" + filename.
	 */
	public static String PATH = "drop_block";
	
	public static class FileInfo {
		public String filename;
		public String dateInfo;
		public FileInfo(String filename, String dateInfo) {
			this.filename = filename;
			this.dateInfo = dateInfo;
		}
	}
	
	public static boolean fileExists(String filename){
		File root = Environment.getExternalStorageDirectory();
		File file = new File(root, PATH + "/" + filename);
		return file.exists();
	}
	
	public static boolean delete(String filename) {
		File root = Environment.getExternalStorageDirectory();
		File file = new File(root, PATH + "/" + filename);
		return file.delete();
	}
	
	/**
	 * Lists plain files, skipping subdirectories, with each file's modification time as
	 * locale-formatted text; returns null when listFiles gives null, for example when the folder
	 * does not exist.
	 */
	public static FileInfo[] getFileList() {
		// Tries to create the folder first; the result is ignored, so a failure shows up as a null
		// listing.
		createDirectory();
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, PATH);
		FileFilter fileFilter = new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return !pathname.isDirectory();
			}
		};
		File[] children = dir.listFiles(fileFilter);
		if (children != null) {
			FileInfo[] files = new FileInfo[children.length];
			for (int i = 0; i < children.length; i++) {
				Date odate = new Date(children[i].lastModified());
				files[i] = new FileInfo(children[i].getName(), odate.toLocaleString());
			}
			return files;
		} else {
			Debug.print("no kids");
		}
		return null;
	}
	
	/**
	 * Returns false without creating anything when the storage root is not writable. The mkdirs
	 * result is not checked, so true is returned whether the folder was created now or already
	 * existed.
	 */
	public static boolean createDirectory()
	{
		File root = Environment.getExternalStorageDirectory();
		if (!root.canWrite()) {
			Debug.warning("Cannot write to SD card");
			return false;
		}
		
		try {
			File directory = new File(root, PATH);
			directory.mkdirs();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Debug.error("Exception creating SD card directory");
		}
		return false;
	}
	
	/**
	 * Writes already-formatted data, such as the output of getLevelData, followed directly by
	 * description with no separator between them. Unlike the Block[] overload, it leaves
	 * lastSavedFilename unchanged.
	 */
	public static boolean saveLevel(String filename, String data, String description) {
		if (!createDirectory()) {
			return false;
		}
		
		BufferedWriter out = null;
		try {
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, PATH + "/" + filename);
			FileWriter writer = new FileWriter(file);
			out = new BufferedWriter(writer);
			out.write(data);
			out.write(description);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Debug.error("IO Exception");
			// On failure the writer is closed quietly so the file handle is not left open.
			close(out);
			return false;
		}
	}
	
	/**
	 * Builds the same text as the Block[] saveLevel. Null slots are skipped in both the count and
	 * the lines, so {b0, null, b2} gives "2;" followed by two block lines.
	 */
	public static String getLevelData(Block[] block) {
		String ret = "";
		int count = 0;
		for (int i = 0; i < block.length; i++) { if (block[i] != null) { count++; } }
		ret += count + ";\n";
		for (int i = 0; i < block.length; i++) {
			if (block[i] != null) {
				ret += block[i].x + ";";
				ret += block[i].y + ";";
				ret += block[i].getRotation() + ";";
				ret += block[i].getWidth() + ";";
				ret += block[i].getHeight() + ";";
				ret += block[i].gravityDirection + ";";
				ret += block[i].type + ";";
				ret += block[i].circular + ";";
				ret += "\n";	
			}
		}
		return ret;
	}
	
	/**
	 * The description is trimmed and appended after the block lines; a null description writes
	 * nothing after them.
	 */
	public static boolean saveLevel(String filename, Block[] block, String description) {
		if (!createDirectory()) {
			return false;
		}
		
		BufferedWriter out = null;
		try {
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, PATH + "/" + filename);
			FileWriter writer = new FileWriter(file);
			out = new BufferedWriter(writer);
			int count = 0;
			// Null slots are counted first so that the count line matches the number of block
			// lines the loaders will read.
			for (int i = 0; i < block.length; i++) {
				if (block[i] != null) {
					count++;
				}
			}
			out.write(count + ";");
			out.write("\n");
			for (int i = 0; i < block.length; i++) {
				if (block[i] != null) {
					out.write(block[i].x + ";");
					out.write(block[i].y + ";");
					out.write(block[i].getRotation() + ";");
					out.write(block[i].getWidth() + ";");
					out.write(block[i].getHeight() + ";");
					out.write(block[i].gravityDirection + ";");
					out.write(block[i].type + ";");
					out.write(block[i].circular + ";");
					out.write("\n");	
				}
			}
			if (description != null) {
				out.write(description.trim());
			}
			lastSavedFilename = filename;
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Debug.error("IO Exception");
			close(out);
			return false;
		}
	}
	
	/**
	 * Reads asset "levels/level" + level, so level 3 opens levels/level3. Returns null on any read
	 * or parse error, including a missing file, a line with too few fields or a bad number.
	 */
	public static BlockDef[] loadCampaignLevel(Context context, int level) {
		BlockDef[] block = null;
		try {
			InputStreamReader in = new InputStreamReader(context.getAssets().open("levels/level" + level));
			BufferedReader reader = new BufferedReader(in);
			String count = reader.readLine();
			// Only the text before the first ";" is the count, so "3;" parses as 3.
			int c = Integer.parseInt(count.split(";")[0]);
			block = new BlockDef[c];
			for (int i = 0; i < c; i++) {
				String line = reader.readLine();
				String[] text = line.split(";");
				float x = Float.parseFloat(text[0]);
				float y = Float.parseFloat(text[1]);
				float rotation = Float.parseFloat(text[2]);
				float width = Float.parseFloat(text[3]);
				float height = Float.parseFloat(text[4]);
				int gravityDirection = Integer.parseInt(text[5]);
				int type = Integer.parseInt(text[6]);
				boolean circular = Boolean.parseBoolean(text[7]);
				block[i] = new BlockDef(x, y, rotation, width, height, gravityDirection, type, circular);
			}
			
			// Everything after the counted block lines, blank lines included, becomes levelInfo.
			levelInfo = "";
			String line = "";
			while (line != null) {
				line = reader.readLine();
				if (line != null) {
					levelInfo += line + "\n";
				}
			}
			// An empty remainder is stored as null rather than an empty string.
			if (levelInfo.length() < 1) {
				levelInfo = null;
			}
			
			reader.close();
			// loadBlocks is assigned only once every block line has parsed.
			loadBlocks = block;
			return block;

		} catch (IOException e) {
			e.printStackTrace();
			Debug.error("Unable to load");
		} catch (Exception e) {
			e.printStackTrace();
			Debug.error("Unable to load");
		}
		return null;
	}
	
	/**
	 * Parses the same way as loadCampaignLevel, but from the external-storage folder; on the
	 * failure path the reader is closed before null is returned.
	 */
	public static BlockDef[] loadLevel(String levelName) {
		BlockDef[] block = null;
		BufferedReader in = null;
		try {
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, PATH + "/" + levelName);
			FileReader reader = new FileReader(file);
			in = new BufferedReader(reader);
			String line = in.readLine();
			String[] text = line.split(";");
			int count = Integer.parseInt(text[0]);
			block = new BlockDef[count];
			for (int i = 0; i < count; i++) {
				line = in.readLine();
				text = line.split(";");
				float x = Float.parseFloat(text[0]);
				float y = Float.parseFloat(text[1]);
				float rotation = Float.parseFloat(text[2]);
				float width = Float.parseFloat(text[3]);
				float height = Float.parseFloat(text[4]);
				int gravityDirection = Integer.parseInt(text[5]);
				int type = Integer.parseInt(text[6]);
				boolean circular = Boolean.parseBoolean(text[7]);
				block[i] = new BlockDef(x, y, rotation, width, height, gravityDirection, type, circular);
			}
			
			levelInfo = "";
			line = "";
			while (line != null) {
				line = in.readLine();
				if (line != null) {
					levelInfo += line + "\n";
				}
			}
			if (levelInfo.length() < 1) {
				levelInfo = null;
			}
			
			in.close();
			loadBlocks = block;
			return block;

		} catch (IOException e) {
			e.printStackTrace();
			Debug.error("Unable to load");
		} catch (Exception e) {
			e.printStackTrace();
			Debug.error("Unable to load");
		}
		close(in);
		return null;
	}
	
	/**
	 * Closes quietly: null is ignored and an IOException is only printed, so callers inside catch
	 * blocks need no nested try.
	 */
	private static void close(Closeable file) {
		try {
			if (file != null) file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
