package selmeno.apps.md;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder picker. Starts in fileName and, when a folder is chosen, puts its path back into
 * fileName and returns RESULT_OK; Back leaves fileName unchanged.
 */
public class FileDialog extends ListActivity {

	public static String fileName = "";

	private static final String SELECT = "[Select this folder]";
	private static final String UP = "..";

	private File current;
	private ArrayList<String> items;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		File start = new File(fileName);
		if(!start.isDirectory())
			start = Environment.getExternalStorageDirectory();
		ShowFolder(start);
	}

	private void ShowFolder(File dir)
	{
		current = dir;
		items = new ArrayList<String>();
		File[] files = dir.listFiles();
		if(files!=null)
		{
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isDirectory())
					items.add(files[i].getName());
			}
		}
		Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
		// Entry 0 selects the current folder, entry 1 goes up when there is a parent.
		if(dir.getParentFile()!=null)
			items.add(0, UP);
		items.add(0, SELECT);
		setTitle(dir.getAbsolutePath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		if(position==0)
		{
			fileName = current.getAbsolutePath();
			setResult(RESULT_OK);
			finish();
		}
		else if(items.get(position).equals(UP))
		{
			ShowFolder(current.getParentFile());
		}
		else
		{
			ShowFolder(new File(current, items.get(position)));
		}
	}

}
