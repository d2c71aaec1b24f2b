/*
 * Lists the .jpg and .png files in a folder under external storage, decodes each into a Drawable,
 * and shows them in a Gallery strip with a large preview and arrow buttons. getDrawablesList fills
 * the local drawables list and the app-wide gallerylist_array in step, so one index in
 * selectedImagePosition addresses both; setupUI then binds the listeners and the adapter to that
 * data. The options menu switches an edit mode that shows a checkbox, which marks entries through
 * their check field. Confirming a delete removes the marked files and rebuilds both lists and the
 * UI. hidMenu and showCheckBox carry the current mode between the menu and click callbacks.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class GalleryViewActivity extends AppCompatActivity {

    /**
     * 1 is browse mode, where only the minus item is visible; 0 is edit mode, where every other
     * item is visible. Only ifShowMenu sets it, and it stores the inverse of its argument.
     */
    public int hidMenu = 1;
    /**
     * Static, so all instances share it; onCreate reassigns it from the application context.
     */
    static LumaniApp lumaniApp;
    /**
     * 0 means a tap on the preview opens the file in a viewer; 1 means the tap toggles the mark
     * checkbox instead.
     */
    public int showCheckBox;
    /**
     * Parallel to lumaniApp.gallerylist_array: entry i of each list describes the same file.
     */
    private List<Drawable> drawables;
    private ImageView selectedImageView, leftArrowImageView, rightArrowImageView;
    private Gallery gallery;
    private GalleryImageAdapter galImageAdapter;
    /**
     * Index into both drawables and gallerylist_array; after a load, getDrawablesList sets it to
     * the last image.
     */
    private int selectedImagePosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        lumaniApp = (LumaniApp)this.getApplicationContext();

        //logo & title
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.lumaware_1);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        //Three dots option on menu
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Forces the private permanent-menu-key flag to false, so the overflow (three dots)
            // menu shows even on devices with a hardware menu key. Any reflection failure is
            // swallowed and leaves the default behavior.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }


        // The HTML font tag renders the title white and bold.
        String strTitle = "<font color='#FFFFFF'><b>" + getString(R.string.Gallery) + "</b></font>";
        getSupportActionBar().setTitle(Html.fromHtml(strTitle));
        // pageHeaderColor must be a string that Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws IllegalArgumentException.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(lumaniApp.pageHeaderColor));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.gallery_relativeLayout);
        rLayout.setBackgroundResource(R.drawable.cyancrystal);  //setting background

        // Must run before setupUI, which builds the adapter from drawables and selects
        // selectedImagePosition.
        getDrawablesList();
        setupUI();

        // An argument of 0 sets hidMenu to 1, so the screen starts in browse mode showing only the
        // minus item.
        ifShowMenu(0);
        showCheckBox = 0;
        CheckBox checkboxitem = (CheckBox) findViewById(R.id.gallery_checkBox);
        checkboxitem.setVisibility(View.GONE);

        // Stores the checkbox state as the check flag of the entry at selectedImagePosition. It
        // also fires when setSelectedImage sets the box programmatically, and then it rewrites the
        // value just read.
        checkboxitem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Without this guard, get() on an empty list would throw.
                if (lumaniApp.gallerylist_array.size() == 0) {
                    return;
                }
                if (buttonView.isChecked()) {
                    lumaniApp.gallerylist_array.get(selectedImagePosition).check = 1;
                }
                else {
                    lumaniApp.gallerylist_array.get(selectedImagePosition).check = 0;
                }
            }
        });



    }


    private void setupUI() {

        selectedImageView = (ImageView)findViewById(R.id.selected_imageview);
        leftArrowImageView = (ImageView)findViewById(R.id.left_arrow_imageview);
        rightArrowImageView = (ImageView)findViewById(R.id.right_arrow_imageview);

        gallery = (Gallery)findViewById(R.id.gallery);

        selectedImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                if (lumaniApp.gallerylist_array.size() != 0) {
                    if (showCheckBox == 0)
                    {
                        String fileName = lumaniApp.gallerylist_array.get(selectedImagePosition).fileName;
                        String dirPath = lumaniApp.gallerylist_array.get(selectedImagePosition).dirPath;


                        // An empty or null name leaves nothing to open.
                        if (fileName == null || fileName.compareTo("") == 0)
                            return;

                        File sdCard = Environment.getExternalStorageDirectory();
                        // The path comes from the entry's own fields, not from the sdCard value
                        // above.
                        String fullPath = dirPath + "/" + fileName;
                        Uri imagepath = Uri.fromFile(new File(fullPath));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(imagepath, "image/*");
                        startActivity(intent);
                    }
                    else {
                        // In edit mode, flipping the box fires its change listener, which records
                        // the mark on the current entry.
                        CheckBox checkboxitem = (CheckBox) findViewById(R.id.gallery_checkBox);

                        if (checkboxitem.isChecked()) {
                            checkboxitem.setChecked(false);
                        } else {
                            checkboxitem.setChecked(true);
                        }
                    }


                }
            }

        });

        leftArrowImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {


                // Clamped at 0. The Gallery's selection listener then refreshes the arrows, the
                // border and the preview.
                if (selectedImagePosition > 0) {
                    selectedImagePosition--;
                }

                gallery.setSelection(selectedImagePosition, false);
            }

        });

        rightArrowImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Clamped at the last index. For example, with 3 images and the position at 2, the
                // position stays 2.
                if (selectedImagePosition < drawables.size() - 1) {
                    selectedImagePosition++;
                }

                gallery.setSelection(selectedImagePosition, false);
            }

        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapter, View view,
                                       int position, long id) {

                // Keeps the field in sync when the user flings or taps the strip, not only when
                // the arrows are used.
                selectedImagePosition = position;

                // update arrow images at each selection
                leftArrowImageView.setImageDrawable(getResources().getDrawable(selectedImagePosition > 0
                        ? R.drawable.leftarrow_enable : R.drawable.leftarrow_disable));
                // For example, with 3 images, position 0 gives a disabled left arrow and an
                // enabled right one, and position 2 gives the reverse.
                rightArrowImageView.setImageDrawable(getResources().getDrawable(selectedImagePosition < drawables.size() - 1
                        ? R.drawable.rightarrow_enable : R.drawable.rightarrow_disable));

                // The border is updated before the preview; both rely on the position just stored.
                changeBorderForSelectedImage(selectedImagePosition);
                setSelectedImage(selectedImagePosition);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // A new adapter is created on every call, so a reload after a delete shows the rebuilt
        // list.
        galImageAdapter = new GalleryImageAdapter(this, drawables);
        gallery.setAdapter(galImageAdapter);

        // Selection is skipped when the list is empty, because no item exists to select.
        if(this.drawables.size() > 0) {
            gallery.setSelection(selectedImagePosition, false);
        }

        // With one image, position 0 is also the last index, so the right arrow is set to disabled
        // here as well.
        if (drawables.size() == 1) {
            // if gallery gets 1 image then disable right arrow image
            rightArrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.rightarrow_disable));
        }

    }


    /**
     * The parameter shadows the field of the same name. All thumbnails get the plain border first,
     * and then the selected one is overdrawn.
     */
    private void changeBorderForSelectedImage(int selectedImagePosition) {
        ImageView imageView;

        // set backgound & padding for each Thumb Image
        int galCount = gallery.getChildCount();

        // getChildCount covers only thumbnails currently laid out on screen, not every adapter
        // item.
        for (int index = 0; index < galCount; index++) {
            imageView = (ImageView)gallery.getChildAt(index);
            imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_border));
            imageView.setPadding(3, 3, 3, 3);
        }

        // for selected Image set different background and padding
        imageView = (ImageView)gallery.getSelectedView();
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_image_border));
        imageView.setPadding(3, 3, 3, 3);
    }


    /**
     * Rebuilds both parallel lists from disk and resets every mark to 0.
     */
    private void getDrawablesList() {

        drawables = new ArrayList<Drawable>();

        File[] files = null;

        String pathstring = Environment.getExternalStorageDirectory().getAbsolutePath();


        String pathstring2 = pathstring + "/" + LumaniApp.USERFILESDIRECTORY;
        File ss = new File(pathstring2);


        // WildcardFileFilter matches case-sensitively by default, so names ending in ".JPG" or
        // ".PNG" are not listed.
        FileFilter fileFilter = new WildcardFileFilter(Arrays.asList("*.jpg", "*.png"));
        files = ss.listFiles(fileFilter);
        // listFiles returns null when the folder is missing or unreadable; an empty array lets the
        // code below treat that case as "no images".
        if (files == null) files = new File[0];

        // Sorts by file name, case-sensitively, so "B.jpg" comes before "a.jpg".
        Arrays.sort( files, NameFileComparator.NAME_COMPARATOR );



        // The shared list is cleared even when no files are found, so stale entries from an
        // earlier load never remain.
        synchronized (lumaniApp.mutexGalleryViewList) {
            lumaniApp.gallerylist_array.clear();
        }

        if (files.length == 0) {
            return;
        }





        for (int i = 0; i < files.length; i++) {

            FilesArray copyInfo = new FilesArray();

            String strfullpath = pathstring2 + "/" + files[i].getName();


            Drawable d = Drawable.createFromPath(strfullpath);
            // Files that cannot be decoded are skipped in both lists, which keeps their indexes
            // aligned.
            if (d == null) continue;


            drawables.add(d);

            copyInfo.drawable = d;
            copyInfo.fileName = files[i].getName();
            copyInfo.dirPath = pathstring2;
            copyInfo.check = 0;

            synchronized (lumaniApp.mutexGalleryViewList) {
                lumaniApp.gallerylist_array.add(copyInfo);
            }

        }
        // Selects the newest-sorted (last) image. With an empty list, max(-1, 0) gives 0.
        selectedImagePosition = Math.max(drawables.size() - 1, 0);
    }

    private void setSelectedImage(int which) {
        // The cast assumes createFromPath produced a BitmapDrawable, as it does for decoded bitmap
        // files.
        BitmapDrawable bmpdrawable = (BitmapDrawable)drawables.get(which);
        Bitmap bitmap = bmpdrawable.getBitmap();
        selectedImageView.setImageBitmap(bitmap);
        selectedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Setting the box here fires its change listener, which writes the same value back to the
        // entry.
        if (lumaniApp.gallerylist_array.get(which).check == 1) {
            CheckBox checkboxitem = (CheckBox) findViewById(R.id.gallery_checkBox);
            checkboxitem.setChecked(true);
        } else {
            CheckBox checkboxitem = (CheckBox) findViewById(R.id.gallery_checkBox);
            checkboxitem.setChecked(false);
        }
    }


    /**
     * Deletes every file whose entry has check == 1, then reloads. hasfiledelete is set for any
     * marked entry, even one with an empty name, so any mark triggers a rebuild.
     */
    public void do_files_delete() {
        if (lumaniApp.gallerylist_array.size() != 0) {
            int hasfiledelete = 0;
            for (int i = 0; i < lumaniApp.gallerylist_array.size(); i++) {
                if (lumaniApp.gallerylist_array.get(i).check == 1) {
                    String fileName = lumaniApp.gallerylist_array.get(i).fileName;
                    String dirPath = lumaniApp.gallerylist_array.get(i).dirPath;

                    if (fileName != null && fileName.compareTo("") != 0) {
                        String fullPath = dirPath + "/" + fileName;
                        File file = new File (fullPath);
                        file.delete();

                    }

                    hasfiledelete = 1;

                }
            }

            if (hasfiledelete==1) {
                // Clears the preview first, so a deleted image is not left on screen when no
                // images remain.
                selectedImageView.setImageResource(android.R.color.transparent);
                getDrawablesList();
                // Rebinds listeners and creates a new adapter over the fresh drawables list.
                setupUI();
            }

        }
    }

    /**
     * Note the inversion: an argument of 1 enters edit mode (hidMenu 0), and any other value
     * enters browse mode (hidMenu 1).
     */
    public void ifShowMenu(int showmenu) {
        if (showmenu == 1) {
            hidMenu = 0;
        }
        else {
            hidMenu = 1;
        }
        // Makes the framework call onCreateOptionsMenu again, so the new hidMenu takes effect.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on every invalidate; clearing it first prevents duplicate items.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fragment_group, menu);
        super.onCreateOptionsMenu(menu);

        // In edit mode, every item except minus is shown; in browse mode, only minus is shown.
        if (hidMenu == 0)
        {
            for (int i = 0; i < menu.size(); i++) {
                switch (menu.getItem(i).getItemId()) {

                    case R.id.group_edit_minus: { menu.getItem(i).setVisible(false); break;}

                    default:
                        menu.getItem(i).setVisible(true);

                }
            }
        }
        else
        {
            for (int i = 0; i < menu.size(); i++) {
                switch (menu.getItem(i).getItemId()) {

                    case R.id.group_edit_minus: { menu.getItem(i).setVisible(true); break;}

                    default:
                        menu.getItem(i).setVisible(false);

                }
            }
        }



        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        CheckBox checkboxitem = (CheckBox)findViewById(R.id.gallery_checkBox);

        switch (id)
        {




            // Leaves edit mode and drops every mark, so a later edit session starts unmarked.
            case R.id.group_edit_cancel:
            {
                ifShowMenu(0);
                showCheckBox = 0;
                checkboxitem.setVisibility(View.GONE);
                if (lumaniApp.gallerylist_array.size() != 0) {
                    for (int i = 0; i < lumaniApp.gallerylist_array.size(); i++) {
                        lumaniApp.gallerylist_array.get(i).check = 0;
                    }
                }
                checkboxitem.setChecked(false);

                return true;
            }

            case R.id.group_edit_delete:
            {

                // On OK, the handler leaves edit mode first and then deletes. The marks survive
                // until do_files_delete reads them, and the reload then recreates every entry with
                // check 0.
                AlertDialog ad = new AlertDialog.Builder(this).create();
                ad.setTitle(getString(R.string.Notice));
                ad.setMessage(getString(R.string.IfDeleteSelect));
                ad.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ifShowMenu(0);
                        showCheckBox = 0;
                        CheckBox checkboxitemxx = (CheckBox)findViewById(R.id.gallery_checkBox);
                        checkboxitemxx.setVisibility(View.GONE);
                        do_files_delete();
                        dialog.cancel();
                    }
                });
                ad.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                ad.show();

                return true;
            }


            // Enters edit mode: the menu switches and the preview tap starts toggling marks.
            case R.id.group_edit_minus: {

                ifShowMenu(1);
                showCheckBox = 1;
                CheckBox checkboxitem2 = (CheckBox)findViewById(R.id.gallery_checkBox);
                checkboxitem2.setVisibility(View.VISIBLE);

                return true;
            }



            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
