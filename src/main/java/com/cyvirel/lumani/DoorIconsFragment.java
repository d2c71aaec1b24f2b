/*
 * Shows the door icon choices in a grid and returns the tapped one to the caller. onCreateView
 * reads the device id and MAC from the launching intent and chooses the logo. onActivityCreated
 * binds ViewAdapter, which draws one tile per entry of lumaniApp.defaultDoorsImage_g_1, using that
 * drawable as the tile background. A tap in onItemClick passes the position to finishWithResult,
 * which sets RESULT_OK with the index and the echoed device id and MAC, then finishes the
 * activity. Static show flags decide which parts of each tile are visible.
 */
package com.cyvirel.lumani;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DoorIconsFragment extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener
{
    private GridView dooricons_detail_record;
    private static String[] applicationNames;

    private int currentSelectIndex = 0;

    LumaniApp lumaniApp;

    /**
     * While a flag is 0, getView hides the matching view. Because these are static, a value set
     * once applies to every tile and to later instances.
     */
    public static int showText1 = 0;   //0, hide, !=0: show
    public static int showText2 = 0;
    public static int showimage = 0;
    public static int showimage2 = 0;
    /**
     * Copied from the launching intent in onCreateView and returned unchanged in the result, so
     * the caller can tell which device the choice belongs to.
     */
    public static String indeviceid;
    public static String indevicemac;

    public int showCheckBox = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(container == null)
        {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.  Note this is not needed -- we could
            // just run the code below, where we would create and return
            // the view hierarchy; it would just never be used.
            return null;
        }

        lumaniApp = ((LumaniApp)getActivity().getApplicationContext());

        // getExtras returns null when the intent has no extras, so the launcher must supply
        // indeviceid and indevicemac or the getString calls throw NullPointerException.
        Bundle bundle = getActivity().getIntent().getExtras();
        indeviceid = bundle.getString("indeviceid");
        indevicemac = bundle.getString("indevicemac");

        // Overrides the logo DoorIconsActivity set: cobrand 1 selects aegis_1, and any other value
        // selects lumaware_1.
        if(LumaniApp.cobrand == 1)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setLogo(R.drawable.aegis_1);
        else
            ((AppCompatActivity)getActivity()).getSupportActionBar().setLogo(R.drawable.lumaware_1);

        View view = inflater.inflate(R.layout.fragment_door_icons, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        RelativeLayout listRelativeLayout;

        // Views are found through the activity, so this must run once the fragment view is
        // attached, which onActivityCreated ensures.
        listRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.dooricons_relativelayout);
        listRelativeLayout.setBackgroundResource(R.drawable.cyancrystal);

        applicationNames = new String[]{"", "", "", "","","","",""};

        dooricons_detail_record = (GridView) getActivity().findViewById(R.id.dooricons_detail_record);

        viewAdapter = new ViewAdapter(getActivity());

        dooricons_detail_record.setAdapter(viewAdapter);
        dooricons_detail_record.setOnItemSelectedListener(this);
        dooricons_detail_record.setOnItemClickListener(this);
        // Returning true consumes a long press, so a held tile is not also treated as a tap and
        // does not close the screen.
        dooricons_detail_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });

    }

    /**
     * Result extras are message, indeviceid, indevicemac and result. The caller reads them in its
     * onActivityResult once finish() closes the activity.
     */
    private void finishWithResult(String message, int result)
    {
        Bundle conData = new Bundle();
        conData.putString("message", message);
        conData.putString("indeviceid", indeviceid);
        conData.putString("indevicemac", indevicemac);
        conData.putInt("result", result);
        Intent intent = new Intent();
        intent.putExtras(conData);
        getActivity().setResult(getActivity().RESULT_OK, intent);
        getActivity().finish();

        return;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The grid position is the index into defaultDoorsImage_g_1. For example, tapping the
        // third tile returns result 2, which getItem(2) maps to defaultDoorsImage_g_1[2].
        currentSelectIndex = position;

        finishWithResult("OK", currentSelectIndex);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    public int hidMenu = 1; // 0 - no menu, 1 - show menu


    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        return false;
    }

    private ViewAdapter viewAdapter;

    private class ViewAdapter extends BaseAdapter
    {
        private Context context;

        @Override
        public View getView(int index, View view, ViewGroup parent)
        {
            // A new row is inflated on every call and the recycled view passed in is not reused,
            // so visibility and background are set anew for each tile.
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout listGroupView = (LinearLayout) li.inflate(R.layout.listdetailitem, null);

            TextView text1_tv = (TextView) listGroupView.findViewById(R.id.listdetailitem_text1);
            TextView text2_tv = (TextView) listGroupView.findViewById(R.id.listdetailitem_text2);

            if(showText1 == 0)
                text1_tv.setVisibility(View.GONE);
            if(showText2 == 0)
                text2_tv.setVisibility(View.GONE);

            CheckBox listdetail_cb = (CheckBox) listGroupView.findViewById(R.id.listdetailitem_checkBox);

            if(showCheckBox == 0)
                listdetail_cb.setVisibility(View.GONE);
            else
            {
                listdetail_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        buttonView.isChecked();
                    }
                });
            }

            ImageView imageView = (ImageView) listGroupView.findViewById(R.id.listdetailitemimage);

            if(showimage == 0)
                imageView.setVisibility(View.GONE);

            ImageView imageView2 = (ImageView) listGroupView.findViewById(R.id.listdetailitemimage_2);

            if(showimage2 == 0)
                imageView2.setVisibility(View.GONE);

            LinearLayout detailTitleLayout =(LinearLayout) listGroupView.findViewById(R.id.listdetailitem_linearLayout_1);

            // Without an image array the tile is left blank. getCount returns 0 in that case, so
            // this only matters if the array is cleared between the two calls.
            if(lumaniApp.defaultDoorsImage_g_1 == null)
            {
                text1_tv.setText("");
                text2_tv.setText("");
                return listGroupView;
            }

            // Also covers an array that shrank after getCount; the row is blanked instead of
            // indexing past the end.
            if(index >= lumaniApp.defaultDoorsImage_g_1.length) //safe code
            {
                Log.d("MARKTEST", "MARKTEST: ?????ListGroup getView, position error  ");
                text1_tv.setText("");
                text2_tv.setText("");
                return listGroupView;
            }

            // Each entry is a drawable resource id, used as the background of the whole tile.
            listGroupView.setBackgroundResource(lumaniApp.defaultDoorsImage_g_1[index]);

            return listGroupView;
        }

        public ViewAdapter(Context contextIn)
        {
            context = contextIn;
        }

        @Override
        public int getCount()
        {
            // One tile per image, and none when the array is null.
            if(lumaniApp.defaultDoorsImage_g_1 == null)
                return 0;

            return lumaniApp.defaultDoorsImage_g_1.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null when there are no images, an empty string past the end, and otherwise
            // the boxed resource id, so callers cannot assume a single type.
            if(lumaniApp.defaultDoorsImage_g_1 == null)
                return null;

            if(position >= lumaniApp.defaultDoorsImage_g_1.length) //safe code
                return "";

            return lumaniApp.defaultDoorsImage_g_1[position];
        }

        @Override
        public long getItemId(int position)
        {
            // Ids equal positions, matching the index that finishWithResult returns.
            return position;
        }

        public void addText(String name)
        {
        }

        public void addImage(int drawableItem)
        {
        }

        public void remove(int position)
        {
        }

        public void removeAll()
        {
        }
    }

}
