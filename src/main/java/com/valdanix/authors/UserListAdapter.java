/*
 * Backs an indexed ListView from a list of AuthorUtils in which each header row sits before its
 * authors. The constructor scans the list once for header rows and stores their letters and
 * positions. getView builds one of two row styles, and the SectionIndexer methods map between
 * index letters and list positions through those two arrays.
 */
package com.valdanix.authors;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The author index: author rows ("First Last (books)") and A-Z section rows, which are
 * drawn on their own background and cannot be clicked. The section rows feed the index bar.
 */
public class UserListAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private ArrayList<AuthorUtils> mList;
	private String[] sections;
	private int[] sectionPositions;

	public UserListAdapter(Context context, ArrayList<AuthorUtils> list) {
		this.mContext = context;
		this.mList = list;
		ArrayList<Integer> positions = new ArrayList<Integer>();
		// For [A-header, author, author, B-header, author] this yields sectionPositions {0, 3} and
		// sections {"A", "B"}; later changes to the list are not reflected in these arrays.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isISSECTION()) {
				positions.add(i);
			}
		}
		sections = new String[positions.size()];
		sectionPositions = new int[positions.size()];
		for (int i = 0; i < positions.size(); i++) {
			sectionPositions[i] = positions.get(i);
			sections[i] = list.get(positions.get(i)).getFIRST_NAME();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep recycled header rows and author rows apart, since styling is applied
		// only when a row is first created.
		return mList.get(position).isISSECTION() ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mList.get(position).isISSECTION();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuthorUtils author = mList.get(position);
		TextView row = (TextView) convertView;
		if (row == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			row = new TextView(mContext);
			if (author.isISSECTION()) {
				row.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
				row.setTextColor(Color.BLACK);
				row.setTypeface(Typeface.DEFAULT_BOLD);
				row.setTextSize(14);
				row.setPadding((int) (12 * density), (int) (4 * density), 0, (int) (4 * density));
			} else {
				row.setTextSize(16);
				row.setPadding((int) (12 * density), (int) (12 * density), 0, (int) (12 * density));
			}
		}
		if (author.isISSECTION()) {
			row.setText(author.getFIRST_NAME());
		} else {
			String name = author.getFIRST_NAME();
			// With FIRST_NAME "A", LAST_NAME "B" and TOTAL_BOOKS "3" the row reads "A B (3)"; an
			// empty or "null" last name and an empty count are left out.
			if (!author.getLAST_NAME().equalsIgnoreCase("null") && !author.getLAST_NAME().equals("")) {
				name = name + " " + author.getLAST_NAME();
			}
			if (!author.getTOTAL_BOOKS().equals("")) {
				name = name + " (" + author.getTOTAL_BOOKS() + ")";
			}
			row.setText(name);
		}
		return row;
	}

	@Override
	public String[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// With no headers the answer is position 0; section numbers out of range are clamped to
		// the first or last header.
		if (sectionPositions.length == 0) {
			return 0;
		}
		if (section < 0) {
			section = 0;
		}
		if (section >= sectionPositions.length) {
			section = sectionPositions.length - 1;
		}
		return sectionPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Keeps the last header at or before position: with {0, 3}, position 4 gives 1 and
		// position 2 gives 0; positions before the first header also give 0.
		for (int i = 0; i < sectionPositions.length; i++) {
			if (sectionPositions[i] <= position) {
				section = i;
			}
		}
		return section;
	}
}
