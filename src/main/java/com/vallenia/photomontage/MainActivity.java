/*
 * Runs a card-editing screen: a background image sits in a frame, with text and image layers
 * stacked over it that the user selects by touch, then recolors, resizes, fades or deletes, and
 * finally saves as one picture. Most toolbar buttons first clear the layer selection and close the
 * blur and filter panels, then start a picker screen whose request code is matched again in
 * onActivityResult. Background images arrive through the shared image loader and pass through
 * setupMainImage, which fills sourceBitmap, scaledBitmap and filteredBitmap; blur and filters
 * always start again from scaledBitmap. currentView holds the touched layer, and every edit panel
 * acts on it only after checking its type. Saving renders the frame on a background task and then
 * opens the share screen.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.multitouch.MultiTouchHandler;
import com.android.multitouch.TransformListener;
import com.android.objects.FilterEffectItem;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.adapters.FilterAdapter;
import com.vallenia.photomontage.adapters.FontListAdapter;
import com.vallenia.photomontage.blur.BlurBuilder;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.ColorPickerView;
import com.vallenia.photomontage.entities.ImageEntityView;
import com.vallenia.photomontage.entities.TextEntityView;
import com.zomato.photofilters.FilterPack;
import com.vallenia.photomontage.helpers.AlertHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vallenia.photomontage.progress.ProgressDrawable;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.FilePathResolver;
import com.vallenia.photomontage.utils.FontManager;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends LocalBaseActivity {

    /**
     * Log tag used by every Logger.debug call in this class.
     */
    private String tag = MainActivity.class.getSimpleName();
    /**
     * imagePath starts as the launch intent's extra and is replaced by crop and gallery results
     * before loadImagePath runs again; shayariPath is read only at start-up to add one text layer.
     */
    private String imagePath, shayariPath;
    private FrameLayout imageContainer;
    protected FrameLayout stickerView;
    private ImageView bgImage;
    private RecyclerView filterList;
    protected SeekBar opacitySeek;
    private SeekBar alphaSeek;
    /**
     * currentView is the layer last touched, or null when nothing is selected. Edit actions cast
     * it only after an instanceof check, so a text action does nothing while an image layer is
     * selected, and the reverse.
     */
    protected View textEditPanel, imageEditPanel, currentView;
    private LinearLayout blurLayout, filtersLayout, editStickerLayout;
    private ImageView addFilterButton, addBlurButton, deleteStickerButton, stickerVisibleButton, closeStickerButton, closeBlurButton, closeFiltersButton;
    private ImageLoader imageLoader;
    private File imageFile;
    protected FontManager fontManager;
    private AlertHelper helper = new AlertHelper();
    private Dialog progressDialog;
    private FilterAdapter filterAdapter;
    /**
     * Holds the save or delete confirmation; dismissDialog closes it before a new one is built, so
     * at most one of them is tracked at a time.
     */
    private AlertDialog currentDialog;
    
    /**
     * Built once per activity instance from the current time in seconds, so every save made from
     * the same screen passes the same output name.
     */
    private String outputName = "Diwali Greeting Card Maker_" + System.currentTimeMillis() / 1000L;
    
    /**
     * Set by nearly every edit, including opening the text and shayari pickers; onBackPressed asks
     * to save only while it is true.
     */
    boolean hasChanges = false;
    /**
     * Initial color of the background color picker; chooseBackgroundColor overwrites it with each
     * confirmed choice.
     */
    private int backgroundColor = -2130728849;
    /**
     * containerWidth and containerHeight stay zero until the first scaleToContainer call, which
     * reads them from imageContainer and keeps them. Later calls reuse those first values even
     * after setupMainImage has resized the frame to an earlier image.
     */
    private int containerWidth;
    private int containerHeight;

    /**
     * layerBitmap holds the selected image layer's stored bitmap while it is tinted or reset;
     * filteredBitmap is the mutable copy of scaledBitmap shown in bgImage.
     */
    private Bitmap layerBitmap, filteredBitmap;
    /**
     * The fitted copy of the loaded background. Blur and every filter start from it, so effects
     * replace one another instead of stacking.
     */
    private Bitmap scaledBitmap;
    /**
     * The full-size bitmap last loaded as background; scaleToContainer reads it and onDestroy
     * recycles it.
     */
    private Bitmap sourceBitmap;

    static {
        // Runs once when the class is loaded, so the native library is present before any instance
        // exists or any filter from the filter pack is applied.
        System.loadLibrary("NativeImageProcessor");
    }


    /**
     * Records the radius on every move but blurs only when the finger lifts, so the costly blur
     * runs once per drag.
     */
    SeekBar.OnSeekBarChangeListener blurSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                hasChanges = true;
                // Blurs scaledBitmap, not the image on screen, so a new radius replaces an earlier
                // blur or filter rather than blurring it again.
                Bitmap blurred = BlurBuilder.blur(getActivity(), scaledBitmap, blurRadius);
                bgImage.setImageBitmap(blurred);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Clamps the radius to at least 1: progress 0 or 1 gives 1, progress 15 gives 15.
            blurRadius = (progress > 1) ? progress : 1;
        }
    };

    /**
     * Shared by the open and close buttons; the clicked view is compared by identity to pick the
     * action.
     */
    View.OnClickListener blurClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == addBlurButton) {

                clearSelection();
                // Passing blurLayout closes only the filter panel, leaving the blur panel's
                // current state for the toggle below.
                hideAllViews(blurLayout);

                if (blurLayout.getVisibility() == View.VISIBLE) {
                    blurLayout.setVisibility(View.GONE);
                } else {
                    blurLayout.setVisibility(View.VISIBLE);
                }

            } else if (v == closeBlurButton) {

                if (blurLayout.getVisibility() == View.VISIBLE) {
                    blurLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Shared by the filter open and close buttons, told apart by identity like the blur listener.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == addFilterButton) {
                clearSelection();
                hideAllViews(filtersLayout);

                // The flag is set before the load starts, so a second tap while the thread is
                // still filling the list does not start another one.
                if (!filtersLoaded) {
                    filtersLoaded = true;
                    loadFilterList();
                }

                if (filtersLayout.getVisibility() == View.VISIBLE) {
                    filtersLayout.setVisibility(View.GONE);
                } else {
                    filtersLayout.setVisibility(View.VISIBLE);
                }

            } else if (v == closeFiltersButton) {

                if (filtersLayout.getVisibility() == View.VISIBLE) {
                    filtersLayout.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * Opens the text entry screen for a new layer; its result, under request code 888, reaches
     * addTextLayer through onActivityResult. hasChanges is set here even if the user backs out
     * without text.
     */
    View.OnClickListener textClickListener = v -> {
        try {

            clearSelection();

            hideAllViews(null);

            hasChanges = true;


            // The intent is built and started inside the callback handed to processDirectAd, so
            // the screen opens only when that callback runs.
            processDirectAd(() -> {
                Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
                startActivityForResult(intent, 888);
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Opens the shayari list or category screen; the picked text returns under request code 888,
     * the same path as typed text.
     */
    View.OnClickListener shayariClickListener = view -> {
        try {
            clearSelection();

            hideAllViews(null);

            hasChanges = true;

            openShayariPicker();

        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Goes through the storage permission check first; hasChanges is left for setupMainImage to
     * set once a picture actually loads.
     */
    View.OnClickListener photoClickListener = view -> {
        try {
            clearSelection();

            hideAllViews(null);

            pickPhotoOrRequestPermission();


        } catch (Exception e) {
            Logger.logException(e);
        }
    };


    /**
     * Mirrors whatever bgImage is showing at the moment, including any blur or filter already
     * applied.
     */
    View.OnClickListener flipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                clearSelection();

                hideAllViews(null);

                hasChanges = true;


                // The cast expects the background to hold a BitmapDrawable; any failure here, such
                // as an empty image view, is caught below and only printed.
                BitmapDrawable drawable = (BitmapDrawable) bgImage.getDrawable();
                Bitmap currentImage = drawable.getBitmap();

                // Type 2 selects the left-right mirror in flipBitmap; type 1 would flip top to
                // bottom.
                Bitmap flipped = flipBitmap(currentImage, 2); // 2=HORIZONTAL

                bgImage.setImageBitmap(flipped);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the color wheel; a confirmed color becomes a solid background image.
     */
    View.OnClickListener bgColorClickListener = view -> {
        try {
            clearSelection();

            hideAllViews(null);

            chooseBackgroundColor();
        } catch (Exception e) {
            Logger.logException(e);
        }
    };

    /**
     * Saves the frame as it stands; the selection and panels are cleared first so the edit
     * controls are closed before the frame is captured.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                clearSelection();

                hideAllViews(null);

                // The task shows the loading dialog, renders imageContainer off the UI thread and
                // then opens the share screen.
                new SaveImageTask().execute(imageContainer);


            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Opens the directory screen for the shayari gallery category; the picked image returns under
     * request code 315 and becomes the new background through loadImagePath.
     */
    View.OnClickListener galleryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);

                clearSelection();


                processDirectAd(() -> {
                    Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                    intent.putExtra("category_path", "shayari_gallery_category");
                    startActivityForResult(intent, 315);
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the background category; the chosen path returns under request code 313 and goes
     * straight to loadBackground without the path rewriting in loadImagePath.
     */
    View.OnClickListener backgroundClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);

                clearSelection();


                processDirectAd(() -> {
                    Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                    intent.putExtra("category_path", "background_category");
                    startActivityForResult(intent, 313);

                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Acts only while a text layer is selected, and keeps that selection on purpose: the texture
     * returned under request code 317 is applied to currentView, so it must still point at the
     * same layer.
     */
    View.OnClickListener textureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                if (currentView instanceof TextEntityView) {


                    processDirectAd(() -> {
                        Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                        intent.putExtra("category_path", "texture_category");
                        startActivityForResult(intent, 317);

                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the sticker category; the picked image returns under request code 311 and is added as
     * a new image layer.
     */
    View.OnClickListener stickerClickListener = view -> {
        try {

            clearSelection();

            hideAllViews(null);

            processDirectAd(() -> {
                Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                intent.putExtra("category_path", "stickers_category");
                startActivityForResult(intent, 311);
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    };


    /**
     * Opens the tattoo category; its result, request code 316, is handled exactly like a sticker
     * and becomes a new image layer.
     */
    View.OnClickListener tattooClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                clearSelection();

                hideAllViews(null);


                processDirectAd(() -> {
                    Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                    intent.putExtra("category_path", "tattoos_category");
                    startActivityForResult(intent, 316);

                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Opens the border category; the picked image returns under request code 312 and is laid over
     * the whole frame by loadBorder.
     */
    View.OnClickListener borderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                clearSelection();

                hideAllViews(null);


                processDirectAd(() -> {
                    Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                    intent.putExtra("category_path", "border_category");
                    startActivityForResult(intent, 312);

                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the delete, visibility and close buttons of the layer toolbar, told apart by
     * identity.
     */
    View.OnClickListener stickerActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == deleteStickerButton) {
                // Deletion asks for confirmation first; nothing happens when no layer is selected.
                if (currentView != null) {
                    showDeleteDialog(getActivity());
                }
            } else if (v == stickerVisibleButton) {
                // Toggles the edit panel that matches the selected layer's type and swaps the icon
                // to match; the layer itself stays visible. The other panel is always closed so
                // only one is ever open.
                if (currentView != null) {
                    if (currentView instanceof TextEntityView) {
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                    } else if (currentView instanceof ImageEntityView) {
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                        } else {
                            imageEditPanel.setVisibility(View.VISIBLE);
                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                        }
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                        }
                    } else {
                        clearSelection();
                    }
                } else {
                    clearSelection();
                }
            } else if (v == closeStickerButton) {
                clearSelection();
            }
        }
    };

    private void loadFilterList() {
        Runnable r = () -> {
            // Runs off the UI thread, started once: filtersLoaded is set before it starts. The
            // adapter gets the list on the UI thread once the list is full. The first item is the
            // unfiltered entry, which has no filter object.
            filterItems.clear();

            FilterEffectItem item = new FilterEffectItem();
            // Thumbnails are looked up by name in the assets Filters folder, so each filter, and
            // the normal entry under its localized name, needs a jpg of exactly that name there.
            item.image = "assets://Filters/" + getString(R.string.filter_normal) + ".jpg";
            item.filterName = getString(R.string.filter_normal);
            filterItems.add(item);

            for (Filter filter : FilterPack.getFilterPack(getActivity())) {
                item = new FilterEffectItem();
                item.image = "assets://Filters/" + filter.getName() + ".jpg";
                item.filter = filter;
                item.filterName = filter.getName();
                filterItems.add(item);
            }

            // The adapter is touched only on the UI thread, after the whole list is built on the
            // worker.
            this.getActivity().runOnUiThread(() -> {
                filterAdapter.setItems(filterItems);
            });
        };

        new Thread(r).start();
    }

    /**
     * Called from the toolbar after the selection is cleared.
     */
    private void chooseBackgroundColor() {
        try {

            // The chosen color becomes the background. A solid bitmap goes through setupMainImage
            // like any loaded image, so it is scaled, clears filter and blur, and marks changes.
            // backgroundColor keeps the last choice so the picker opens at it next time.
            ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getActivity());
            builder.setTitle(R.string.title_choose_color);
            builder.initialColor(backgroundColor);
            builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
            builder.density(8);
            builder.setOnColorSelectedListener(color -> {
            });
           
            builder.setPositiveButton(R.string.btn_ok, (dialog, selectedColor, allColors) -> {

                dialog.dismiss();

                backgroundColor = selectedColor;


                Logger.debug("check", "in textcolor text" + backgroundColor);
                try {
                    Bitmap colorBitmap = AppUtils.createColorBitmap(backgroundColor);

                    setupMainImage(colorBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            
            builder.setNegativeButton(R.string.btn_cancel, (d, i) -> d.dismiss());
            
            builder.build().show();


        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * When permission is missing, onRequestPermissionsResult reopens the picker once the photo
     * request code is granted.
     */
    private void pickPhotoOrRequestPermission() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_PHOTO);
        } else {
            openImagePicker();
        }
    }


    /**
     * Restores the untinted look: getLayerBitmap returns the bitmap given to the layer when it was
     * added, while applyColorFilter only ever shows copies of it.
     */
    private void resetImageColor() {
        if (currentView instanceof ImageEntityView) {
            ImageEntityView currentLayer = ((ImageEntityView) currentView);

            this.layerBitmap = currentLayer.getLayerBitmap();

            if (this.layerBitmap != null) {
                currentLayer.setImageBitmap(this.layerBitmap);
                // Stores the same value that backgroundColor starts with.
                currentLayer.setLayerColor(-2130728849);
            }

        }
    }

    /**
     * bringToFront moves the layer to the top of stickerView's child order; the invalidate asks
     * for a redraw so the new order shows.
     */
    private void bringImageToFront() {
        if (this.currentView instanceof ImageEntityView) {
            ((ImageEntityView) this.currentView).bringToFront();
            stickerView.invalidate();
        }
    }

    /**
     * Passes the current text to the keyboard screen; the edited text returns under request code
     * 777 and is written into currentView, so the layer must still be selected then.
     */
    private void editText() {
        if (currentView instanceof TextEntityView) {
            TextEntityView currentEntity = ((TextEntityView) currentView);


            processDirectAd(() -> {
                Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
                intent.putExtra("shayari_path", currentEntity.getFontText());
                startActivityForResult(intent, 777);
            });

        }
    }

    private void bringTextToFront() {
        if (this.currentView instanceof TextEntityView) {
            ((TextEntityView) this.currentView).bringToFront();
            stickerView.invalidate();
        }
    }

    /**
     * Lowers the stored font size by 2 and applies it as dip, so 20 becomes 18 dip; the logged
     * getTextSize value is in pixels, not dip.
     */
    private void decreaseTextSize() {
        if (this.currentView instanceof TextEntityView) {

            TextEntityView txtView = (TextEntityView) this.currentView;

            txtView.decreaseFontSize(2);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtView.getFontSize());

            Logger.debug(tag, "TextSize::" + txtView.getTextSize());
        }
    }

    private void loadImagePath() {
        if (imagePath != null && imagePath.length() != 0) {

            Logger.debug(tag, "image_path::" + imagePath);

            try {
                if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
                    loadBackground(imagePath);
                } else {
                    if (imagePath.startsWith("file:///")) {
                        imagePath = imagePath.replace("file:///", "");
                    }

                    String file_path = "file:///" + imagePath;
                    loadBackground(file_path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadBackground("drawable://2131230820");
        }
    }


    /**
     * Dismisses the tracked dialog if visible, cancels it and drops the reference, so the next
     * confirmation starts from a clean state.
     */
    private void dismissDialog() {
        try {
            if (currentDialog != null) {
                if (currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }

                currentDialog.cancel();
                currentDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        
    }

    /**
     * Lists the font manager's names; the tapped index picks from the same list the adapter shows,
     * the name is stored on the layer and then resolved to a typeface by fontManager.
     */
    private void chooseFont() {
        try {
            if (currentView instanceof TextEntityView) {

                final TextEntityView textEntityView = ((TextEntityView) currentView);

                final List<String> fonts = fontManager.getFontNames();

                FontListAdapter adapter = new FontListAdapter(this.getActivity(), fonts, fontManager);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.select_font);
                
                builder.setAdapter(adapter, (dialog, which) -> {
                    textEntityView.setFontTypeface(fonts.get(which));
                    textEntityView.setTypeface(fontManager.getTypeface(textEntityView.getFontTypeface()));
                });
                
                builder.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the stored font size by 2, so 20 becomes 22 dip.
     */
    private void increaseTextSize() {
        if (this.currentView instanceof TextEntityView) {

            TextEntityView txtView = (TextEntityView) this.currentView;

            txtView.increaseFontSize(2);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtView.getFontSize());

            Logger.debug(tag, "TextSize::" + txtView.getTextSize());
        }
    }


    /**
     * Fetches the shared loader instance; onCreate calls this before bindViews because the filter
     * adapter and the first background load both use imageLoader.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Wires the text and image edit panel buttons; each handler checks currentView's type, so a
     * button for the wrong layer type does nothing.
     */
    private void bindEntityControls() {
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(view -> increaseTextSize());

        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(view -> decreaseTextSize());
        findViewById(R.id.text_entity_color_change).setOnClickListener(view -> chooseTextColor());
        findViewById(R.id.text_entity_font_change).setOnClickListener(view -> chooseFont());
        findViewById(R.id.text_entity_edit).setOnClickListener(view -> editText());
        findViewById(R.id.text_entity_bring_front).setOnClickListener(view -> bringTextToFront());

        findViewById(R.id.image_entity_color_change).setOnClickListener(view -> chooseImageColor());
        findViewById(R.id.image_entity_bring_front).setOnClickListener(view -> bringImageToFront());
        findViewById(R.id.image_entity_color_reset).setOnClickListener(view -> resetImageColor());
    }

    /**
     * Finds the views, attaches the listeners, creates the font manager and starts the first
     * background load, then shows or hides category buttons from stored metadata. Fields such as
     * stickerView, textEditPanel and editStickerLayout must be assigned here before any listener
     * or the delayed text layer can run.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        
        findViewById(R.id.imagesave).setOnClickListener(saveClickListener);

        ImageView shayariAddBgButton = (ImageView) findViewById(R.id.img_add_bg_background);
        shayariAddBgButton.setOnClickListener(backgroundClickListener);

        ImageView shayariAddGalleryButton = (ImageView) findViewById(R.id.img_add_shayari_gallery);
        shayariAddGalleryButton.setOnClickListener(galleryClickListener);

        ImageView shayariAddColorChange = (ImageView) findViewById(R.id.img_add_bg_color);
        shayariAddColorChange.setOnClickListener(bgColorClickListener);

        ImageView shayariAddTattooButton = (ImageView) findViewById(R.id.img_add_tattoos);
        shayariAddTattooButton.setOnClickListener(tattooClickListener);

        ImageView shayariAddStickerButton = (ImageView) findViewById(R.id.img_add_sticker);
        shayariAddStickerButton.setOnClickListener(stickerClickListener);

        ImageView shayariAddTextButton = (ImageView) findViewById(R.id.img_add_text);
        shayariAddTextButton.setOnClickListener(textClickListener);

        ImageView shayariAddButton = (ImageView) findViewById(R.id.img_add_shayari);
        shayariAddButton.setOnClickListener(shayariClickListener);

        ImageView shayariAddBorderButton = (ImageView) findViewById(R.id.img_add_border);
        shayariAddBorderButton.setOnClickListener(borderClickListener);

        imageContainer = (FrameLayout) findViewById(R.id.frm_main);
        bgImage = (ImageView) findViewById(R.id.img_bg);
        // Returning true claims every touch that reaches the background image.
        bgImage.setOnTouchListener((view, motionEvent) -> true);

        ImageView addPhotoButton = (ImageView) findViewById(R.id.img_add_phoho);
        addPhotoButton.setOnClickListener(photoClickListener);

        ImageView addFlipButton = (ImageView) findViewById(R.id.img_add_flip);
        addFlipButton.setOnClickListener(flipClickListener);

        blurLayout = (LinearLayout) findViewById(R.id.layout_blur);
        blurLayout.setVisibility(View.GONE);

        closeBlurButton = (ImageView) findViewById(R.id.img_close_blur);
        closeBlurButton.setOnClickListener(blurClickListener);

        SeekBar blurSeekBar = (SeekBar) findViewById(R.id.seek_bar_blur);
        blurSeekBar.setOnSeekBarChangeListener(blurSeekListener);

        addBlurButton = (ImageView) findViewById(R.id.img_add_poto_blur);
        addBlurButton.setOnClickListener(blurClickListener);

        addFilterButton = (ImageView) findViewById(R.id.img_add_photo_filter);
        addFilterButton.setOnClickListener(filterClickListener);

        filtersLayout = (LinearLayout) findViewById(R.id.layout_filters);
        filtersLayout.setVisibility(View.GONE);

        closeFiltersButton = (ImageView) findViewById(R.id.img_close_filters);
        closeFiltersButton.setOnClickListener(filterClickListener);

        filterList = (RecyclerView) findViewById(R.id.list_filters);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        filterAdapter = new FilterAdapter(getActivity(), imageLoader);
        filterList.setAdapter(filterAdapter);

        // Each choice starts from a fresh mutable copy of scaledBitmap, so picking a filter
        // replaces the previous filter or blur instead of stacking on it; the normal entry just
        // shows that copy.
        filterAdapter.setOnItemClickListener(filterItem -> {
            if (filterItem != null) {
                try {
                    hasChanges = true;

                    if (filterItem.getFilterName().equalsIgnoreCase(getString(R.string.filter_normal))) {
                        filteredBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        bgImage.setImageBitmap(filteredBitmap);
                    } else {

                        filteredBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Bitmap bitmap = filterItem.applyFilter(filteredBitmap);

                        bgImage.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        // Created before the delayed text layer below runs, since addTextLayer reads the default
        // font from it.
        fontManager = new FontManager(getResources());

        stickerView = (FrameLayout) findViewById(R.id.main_sticker_view);
        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        imageEditPanel = findViewById(R.id.main_motion_image_entity_edit_panel);

        opacitySeek = (SeekBar) findViewById(R.id.opacity_seek);
        opacitySeek.setOnSeekBarChangeListener(layerAlphaListener);

        alphaSeek = (SeekBar) findViewById(R.id.sb_alpha);
        alphaSeek.setOnSeekBarChangeListener(layerAlphaListener);

        bindEntityControls();

        
        deleteStickerButton = (ImageView) findViewById(R.id.img_sticker_delete);
        deleteStickerButton.setOnClickListener(stickerActionListener);

        stickerVisibleButton = (ImageView) findViewById(R.id.img_sticker_visible);
        stickerVisibleButton.setOnClickListener(stickerActionListener);

        closeStickerButton = (ImageView) findViewById(R.id.img_close_sticker);
        closeStickerButton.setOnClickListener(stickerActionListener);

        editStickerLayout = (LinearLayout) findViewById(R.id.lay_edit_sticker);
        editStickerLayout.setVisibility(View.GONE);

        // Starts the asynchronous background load now that imageContainer, bgImage, stickerView
        // and the filter adapter all exist.
        loadImagePath();

        try {
            if (shayariPath != null && shayariPath.length() != 0) {

                try {
                    Logger.debug(tag, "shayari_path::" + shayariPath);
                    // The start-up text layer is added 1500 ms later, the same delay
                    // setupMainImage waits before sizing the frame.
                    new Handler().postDelayed(() -> addTextLayer(shayariPath), 1500);

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageButton textureButton = (ImageButton) findViewById(R.id.text_entity_font_texture);
        textureButton.setOnClickListener(textureClickListener);

        // Stored metadata decides which category buttons appear: each button shows only when its
        // key is present and not null in the JSON. With no metadata, or metadata that fails to
        // parse, the sticker, tattoo, background, border and texture buttons are hidden.
        String metastr = AppUtils.getPreference(getActivity(), "meta_data", "");

        if (metastr.length() != 0) {

            metastr = AppUtils.getPreference(getActivity(), "meta_data", "");

            Logger.debug(tag, "meta_data:" + metastr);

            try {

                JSONObject metadataObj = new JSONObject(metastr);

                if (!metadataObj.isNull("shayari_gallery_category")) {
                    shayariAddGalleryButton.setVisibility(View.VISIBLE);
                } else {
                    shayariAddGalleryButton.setVisibility(View.GONE);
                }

                if (!metadataObj.isNull("stickers_category")) {
                    shayariAddStickerButton.setVisibility(View.VISIBLE);
                } else {
                    shayariAddStickerButton.setVisibility(View.GONE);
                }

                if (!metadataObj.isNull("tattoos_category")) {
                    shayariAddTattooButton.setVisibility(View.VISIBLE);
                } else {
                    shayariAddTattooButton.setVisibility(View.GONE);
                }


                if (!metadataObj.isNull("background_category")) {
                    shayariAddBgButton.setVisibility(View.VISIBLE);
                } else {
                    shayariAddBgButton.setVisibility(View.GONE);
                }

                if (!metadataObj.isNull("border_category")) {
                    shayariAddBorderButton.setVisibility(View.VISIBLE);
                } else {
                    shayariAddBorderButton.setVisibility(View.GONE);
                }

                if (!metadataObj.isNull("texture_category")) {
                    textureButton.setVisibility(View.VISIBLE);
                } else {
                    textureButton.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();

                shayariAddStickerButton.setVisibility(View.GONE);
                shayariAddTattooButton.setVisibility(View.GONE);
                shayariAddBgButton.setVisibility(View.GONE);
                shayariAddBorderButton.setVisibility(View.GONE);
                textureButton.setVisibility(View.GONE);

            }

        } else {
            shayariAddStickerButton.setVisibility(View.GONE);
            shayariAddTattooButton.setVisibility(View.GONE);
            shayariAddBgButton.setVisibility(View.GONE);
            shayariAddBorderButton.setVisibility(View.GONE);
            textureButton.setVisibility(View.GONE);

        }

    }

    /**
     * The confirmed color reaches the text as a shader built from a solid bitmap of that color, so
     * choosing a color also replaces any texture on the layer.
     */
    private void chooseTextColor() {
        try {
            if (currentView instanceof TextEntityView) {


                final TextEntityView currentEntity = ((TextEntityView) currentView);

                int selectedColor = currentEntity.getFontColor();

                ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getActivity());
                builder.setTitle(R.string.title_choose_color);
                builder.initialColor(selectedColor);
                builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
                builder.density(8);

                builder.setPositiveButton(R.string.btn_ok, (dialog, selcolor, allColors) -> {
                    try {
                        currentEntity.setFontColor(selcolor);

                        Bitmap colorBitmap = AppUtils.createColorBitmap(currentEntity.getFontColor());

                        applyTextureShader(colorBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
               
                builder.setNegativeButton(R.string.btn_cancel, (d, i) -> {
                });
                
                builder.build().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once by the first tap on the filter button; the list is never rebuilt afterwards in this
     * activity.
     */
    private boolean filtersLoaded = false;
    /**
     * Filled on the worker thread in loadFilterList, handed to the adapter, and cleared in
     * onDestroy.
     */
    private ArrayList<FilterEffectItem> filterItems = new ArrayList<>();

    /**
     * Shared by the text opacity bar and the image alpha bar, told apart by view id.
     */
    SeekBar.OnSeekBarChangeListener layerAlphaListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.opacity_seek) {
                // Only user drags are applied; the touch listener's own setProgress calls, which
                // sync the bar to a newly touched layer, are ignored here so they do not write
                // back into the layer.
                if (fromUser) {

                    if (currentView instanceof TextEntityView) {
                        TextEntityView currentLayer = ((TextEntityView) currentView);
                        currentLayer.setLayerAlpha(progress);
                        // The layer keeps the raw progress, and the view alpha is that value over
                        // 255: progress 128 gives about 0.50.
                        currentLayer.setAlpha(currentLayer.getLayerAlpha() / 255.0f);
                    }

                }
            } else if (id == R.id.sb_alpha) {
                if (fromUser) {

                    if (currentView instanceof ImageEntityView) {
                        ImageEntityView currentLayer = ((ImageEntityView) currentView);
                        currentLayer.setLayerAlpha(progress);
                        currentLayer.setAlpha(currentLayer.getLayerAlpha() / 255.0f);
                    }
                }
            }
        }
    };


    /**
     * Opens the color wheel at the layer's last tint; a confirmed color is handed to
     * applyColorFilter.
     */
    private void chooseImageColor() {
        try {
            if (currentView instanceof ImageEntityView) {

                int selectedColor = ((ImageEntityView) currentView).getLayerColor();

                ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getActivity());
                builder.setTitle(R.string.title_choose_color);
                builder.initialColor(selectedColor);
                builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
                builder.density(8);

                builder.setPositiveButton(R.string.btn_ok, (dialog, selcolor, allColors) -> {
                    try {
                        applyColorFilter(selcolor);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
               
                builder.setNegativeButton(R.string.btn_cancel, (d, i) -> {
                });
                
                builder.build().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every touch event makes the touched view the current layer; only the press that starts a
     * gesture also opens the matching edit panel and syncs its alpha bar to the layer's stored
     * value.
     */
    TransformListener touchListener = new TransformListener() {
        @Override
        public void onEntityTouch(View view, MotionEvent event) {
            Logger.debug(tag, "::myTouchListener :: " + event.getAction());
            currentView = view;
            // The masked action equals ACTION_DOWN only for the first finger going down, so moves
            // and further fingers skip the panel set-up.
            if ((event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_DOWN) {
                if (currentView instanceof TextEntityView) {
                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);

                    textEditPanel.setVisibility(View.VISIBLE);
                    imageEditPanel.setVisibility(View.GONE);
                    editStickerLayout.setVisibility(View.VISIBLE);

                    TextEntityView currentLayer = ((TextEntityView) currentView);
                    opacitySeek.setProgress(currentLayer.getLayerAlpha());
                } else if (currentView instanceof ImageEntityView) {
                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);

                    textEditPanel.setVisibility(View.GONE);
                    imageEditPanel.setVisibility(View.VISIBLE);
                    editStickerLayout.setVisibility(View.VISIBLE);

                    ImageEntityView currentLayer = ((ImageEntityView) currentView);
                    alphaSeek.setProgress(currentLayer.getLayerAlpha());
                } else {
                    // A touched view of any other type clears the selection and closes all edit
                    // panels.
                    currentView = null;

                    stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);

                    textEditPanel.setVisibility(View.GONE);
                    imageEditPanel.setVisibility(View.GONE);
                    editStickerLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Starts at 1, the same floor the blur seek listener enforces.
     */
    private int blurRadius = 1;

    /**
     * Needs imageFile set from the picker result; the crop screen gets its absolute path and
     * returns the cropped file under request code 393. Without a readable file the user only sees
     * a message.
     */
    public void cropImage() {
        if (imageFile != null && imageFile.exists()) {
            String filePath = imageFile.getAbsolutePath();
            Logger.debug(tag, "file_path::" + filePath);
            try {

                processDirectAd(() -> {
                    Intent intent = new Intent(getActivity(), CropActivity.class);
                    intent.putExtra("image_path", filePath);
                    startActivityForResult(intent, 393);
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            
            helper.showMessage(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
            
        }
    }

    /**
     * ACTION_GET_CONTENT with the image type lets any app that offers images answer; the choice
     * returns as a URI under request code 292.
     */
    public void openImagePicker() {
        try {

            showProgressDialog(true);


            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Each request code has its own block; a result is acted on only when its extras carry the
     * expected key with a non-empty value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every returning screen hides the loading dialog first. This includes the picker started
        // from openImagePicker, which shows the dialog before launching.
        showProgressDialog(false);

        // 666 is the share screen. An OK result closes this editor with OK as well; any other
        // result that carries the saved path passes that file to processSavedImage.
        if (requestCode == 666) {

            if (resultCode == RESULT_OK) {

                setResult(RESULT_OK);
                finish();

            } else {

                try {
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {

                        String image_path = data.getStringExtra("image_path");

                        if (image_path != null && image_path.length() != 0) {
                            File savedFile = new File(image_path);
                            AppUtils.processSavedImage(getActivity(), savedFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // 888 is a new text from the keyboard or shayari screens; the text becomes a new centered
        // layer.
        if (requestCode == 888) {
            if (resultCode == RESULT_OK) {

                if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                    String shayari_path = data.getStringExtra("shayari_path");

                    if (shayari_path != null && shayari_path.length() != 0) {

                        try {
                            Logger.debug(tag, "shayari_path:" + shayari_path);

                            addTextLayer(shayari_path);

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }

        }
        // 777 is an edited text; it replaces the text of the selected layer, if a text layer is
        // still selected.
        if (requestCode == 777) {
            if (resultCode == RESULT_OK) {

                if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                    String shayariPath = data.getStringExtra("shayari_path");

                    if (shayariPath != null && shayariPath.length() != 0) {

                        try {
                            if (currentView instanceof TextEntityView) {
                                final TextEntityView currentEntity = ((TextEntityView) currentView);

                                currentEntity.setFontText(shayariPath);
                                currentEntity.setText(currentEntity.getFontText());
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }

        }

        // 292 is the image picker. The URI is resolved to a file path; if that fails, imageFile
        // keeps whatever it held before, and cropImage then works on that value or shows its
        // message.
        if (requestCode == 292) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    
                    Logger.debug(tag, "tmp_fileUri : " + fileUri.getPath());
                    
                    String selectedImagePath = FilePathResolver.getPath(getActivity(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.debug(tag, "selectedImagePath : " + selectedImagePath);
                        this.imageFile = new File(selectedImagePath);
                        Logger.debug(tag, "fileUri : " + this.imageFile.getAbsolutePath());
                    }
                }

                cropImage();
            }
        }
        // 393 is the crop screen; the cropped file becomes imagePath and goes through the same
        // loading path as the start-up image.
        if (requestCode == 393) {
            if (resultCode == RESULT_OK) {

                if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {

                    imagePath = data.getStringExtra("image_path");

                    loadImagePath();
                }
            }
        }

        // 315 is the gallery category, loaded through loadImagePath like a cropped photo.
        if (requestCode == 315) {
            if (resultCode == RESULT_OK) {


                if (data != null && data.getExtras() != null && data.getExtras().containsKey("directory_image_path")) {

                    imagePath = data.getStringExtra("directory_image_path");

                    loadImagePath();

                }
            }
        }

        // 317 is a texture for the selected text layer.
        if (requestCode == 317) {
            if (resultCode == RESULT_OK) {


                if (data != null && data.getExtras() != null && data.getExtras().containsKey("directory_image_path")) {

                    String texture_path = data.getStringExtra("directory_image_path");

                    if (texture_path != null && texture_path.length() != 0) {

                        Logger.debug(tag, "texture_path::" + texture_path);

                        loadTexture(texture_path);

                    }

                }
            }
        }

        // 311 is a sticker and 316 below a tattoo; both become new image layers through
        // addStickerFromPath.
        if (requestCode == 311) {
            if (resultCode == RESULT_OK) {


                if (data != null && data.getExtras() != null && data.getExtras().containsKey("directory_image_path")) {

                    String sticker_path = data.getStringExtra("directory_image_path");

                    if (sticker_path != null && sticker_path.length() != 0) {

                        Logger.debug(tag, "sticker_path::" + sticker_path);

                        addStickerFromPath(sticker_path);

                    }

                }
            }
        }

        if (requestCode == 316) {
            if (resultCode == RESULT_OK) {


                if (data != null && data.getExtras() != null && data.getExtras().containsKey("directory_image_path")) {

                    String tattoos_path = data.getStringExtra("directory_image_path");

                    if (tattoos_path != null && tattoos_path.length() != 0) {

                        Logger.debug(tag, "tattoos_path::" + tattoos_path);

                        addStickerFromPath(tattoos_path);

                    }

                }
            }
        }


        // 312 is a border, laid over the frame as its foreground.
        if (requestCode == 312) {
            if (resultCode == RESULT_OK) {


                if (data != null && data.getExtras() != null && data.getExtras().containsKey("directory_image_path")) {

                    String border_path = data.getStringExtra("directory_image_path");

                    if (border_path != null && border_path.length() != 0) {

                        Logger.debug(tag, "border_path::" + border_path);

                        loadBorder(border_path);

                    }

                }
            }
        }

        // 313 is a background picked from the category screen, loaded without path rewriting.
        if (requestCode == 313) {
            if (resultCode == RESULT_OK) {


                if (data != null && data.getExtras() != null && data.getExtras().containsKey("directory_image_path")) {

                    String background_path = data.getStringExtra("directory_image_path");

                    if (background_path != null && background_path.length() != 0) {
                        Logger.debug(tag, "background_path::" + background_path);

                        loadBackground(background_path);

                    }

                }
            }
        }

    }

    // Scales the source bitmap to fit the container while keeping its aspect ratio
    public Bitmap scaleToContainer() {

        int bitmapHeight = sourceBitmap.getHeight();
        int bitmapWidth = sourceBitmap.getWidth();


        // Read from the laid-out frame only on the first call and cached afterwards.
        if (containerHeight == 0)
            containerHeight = imageContainer.getHeight();

        if (containerWidth == 0)
            containerWidth = imageContainer.getWidth();

        int imageViewHeight = containerHeight;
        int imageViewWidth = containerWidth;

        if (bitmapWidth >= bitmapHeight) {

            // This holds the height the image would have at full container
            // width. A 2000x1000 bitmap in a 1080x1440 container gives 1000*1080/2000 = 540, which
            // fits, so the result is 1080x540. In a 1080x400 container, 540 is too tall, so the
            // width shrinks to 1080*400/540 = 800 and the result is 800x400.
            int heightAtFullWidth = bitmapHeight * imageViewWidth / bitmapWidth;

            if (heightAtFullWidth > imageViewHeight) {
                imageViewWidth = imageViewWidth * imageViewHeight / heightAtFullWidth;
            } else {
                imageViewHeight = heightAtFullWidth;
            }


        } else {

            // Portrait case, mirroring the branch above: a 1000x2000 bitmap in a 1080x1440
            // container gives 1000*1440/2000 = 720, which fits, so the result is 720x1440. Integer
            // division truncates each step.
            int widthAtFullHeight = bitmapWidth * imageViewHeight / bitmapHeight;

            if (widthAtFullHeight > imageViewWidth) {

                imageViewHeight = imageViewHeight * imageViewWidth / widthAtFullHeight;

            } else {
                imageViewWidth = widthAtFullHeight;
            }
        }

        // Always builds a new bitmap of the computed size; filtering is off, so scaling uses
        // nearest-neighbor sampling.
        return Bitmap.createScaledBitmap(sourceBitmap, imageViewWidth, imageViewHeight, false);


    }

    /**
     * After the permission check, the number of shayari sub-categories in stored metadata picks
     * the screen: more than one opens the category list, exactly one opens the text list for that
     * category's id, and none, missing metadata or a parse failure opens the text list with no
     * category. Every path returns under request code 888.
     */
    public void openShayariPicker() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_SHAYARI);
        } else {

            String metastr = AppUtils.getPreference(getActivity(), "meta_data", "");

            if (metastr.length() != 0) {

                metastr = AppUtils.getPreference(getActivity(), "meta_data", "");

                Logger.debug(tag, "meta_data:" + metastr);

                JSONArray subCategories = null;
                int categorySize = 0;

                try {

                    JSONObject metadataObj = new JSONObject(metastr);

                    if (!metadataObj.isNull("shayari_sub_category")) {
                        subCategories = metadataObj.getJSONArray("shayari_sub_category");

                        if (subCategories != null) {
                            categorySize = subCategories.length();
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }


                if (categorySize > 1) {

                    processDirectAd(() -> {
                        Intent intent = new Intent(getActivity(), ShayariCategoryActivity.class);
                        intent.putExtra("is_select", true);
                        startActivityForResult(intent, 888);
                    });


                } else if (categorySize == 1) {

                    // Copied into a local that is not reassigned, since the lambda below can only
                    // capture effectively final variables.
                    JSONArray finalSubCategories = subCategories;
                    processDirectAd(() -> {
                        Intent intent = new Intent(getActivity(), ShayariListActivity.class);

                        try {
                            JSONObject categoryObj = finalSubCategories.getJSONObject(0);
                            if (!categoryObj.isNull("id")) {
                                intent.putExtra("category_id", categoryObj.getString("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("is_select", true);
                        startActivityForResult(intent, 888);
                    });


                } else {

                    processDirectAd(() -> {
                        Intent intent = new Intent(getActivity(), ShayariListActivity.class);
                        intent.putExtra("is_select", true);
                        startActivityForResult(intent, 888);
                    });

                }

            } else {
                processDirectAd(() -> {
                    Intent intent = new Intent(getActivity(), ShayariListActivity.class);
                    intent.putExtra("is_select", true);
                    startActivityForResult(intent, 888);
                });
            }

        }

    }

    /**
     * Drops the selected layer and closes the text, image and layer toolbars; the blur and filter
     * panels are left to hideAllViews.
     */
    public void clearSelection() {
        if (currentView != null) {
            currentView = null;
        }

        stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);

        textEditPanel.setVisibility(View.GONE);
        imageEditPanel.setVisibility(View.GONE);
        editStickerLayout.setVisibility(View.GONE);
    }

    /**
     * Type 1 flips top to bottom, type 2 mirrors left to right, and any other type returns null.
     * The negative scale alone would move pixels to negative coordinates; createBitmap with the
     * matrix places the result back into a bitmap of the same width and height.
     */
    public Bitmap flipBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        switch (type) {
            case 1:
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2:
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:
                return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * With null both panels close; with one of them passed, only the other closes, so the caller
     * can toggle its own panel afterwards.
     */
    public void hideAllViews(View selectedLayout) {
        if (selectedLayout != null) {
            if (selectedLayout != filtersLayout && filtersLayout.getVisibility() == View.VISIBLE) {
                filtersLayout.setVisibility(View.GONE);
            }
            if (selectedLayout != blurLayout && blurLayout.getVisibility() == View.VISIBLE) {
                blurLayout.setVisibility(View.GONE);
            }
        } else {
            if (filtersLayout.getVisibility() == View.VISIBLE) {
                filtersLayout.setVisibility(View.GONE);
            }
            if (blurLayout.getVisibility() == View.VISIBLE) {
                blurLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offers save or discard. Save runs the same task as the toolbar save; discard finishes the
     * activity at once; the dialog is cancelable, so tapping outside returns to editing.
     */
    public void confirmSave() {

        try {
            dismissDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.save, (dialog, which) -> {
                try {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    new SaveImageTask().execute(imageContainer);

                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            builder.setNegativeButton(R.string.discard, (dialog, which) -> {
                try {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    getActivity().finish();


                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            currentDialog = builder.create();
            currentDialog.show();

            // AlertDialog creates its buttons only when shown, so getButton is called after show.
            currentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            currentDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Back first closes an open blur panel, then an open filter panel, and only then leaves the
     * screen, asking to save when hasChanges is set.
     */
    @Override
    public void onBackPressed() {

        if (blurLayout.getVisibility() == View.VISIBLE)
            blurLayout.setVisibility(View.GONE);
        else if (filtersLayout.getVisibility() == View.VISIBLE)
            filtersLayout.setVisibility(View.GONE);
        else {

            if (hasChanges) {

                clearSelection();

                hideAllViews(null);

                confirmSave();
            } else {
                // With no changes the screen closes with a canceled result.
                this.setResult(RESULT_CANCELED);
                super.onBackPressed();
            }

        }

    }

    /**
     * Order matters: the layout must be set before bindViews finds views, and both launch extras
     * and the image loader must be ready before bindViews, which starts the first background load
     * and reads shayariPath.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.apply(this);

        setContentView(R.layout.activity_main);


        setActivity(this);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");
            Logger.debug(tag, "image_path::" + imagePath);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("shayari_path")) {
            shayariPath = getIntent().getExtras().getString("shayari_path");
            Logger.debug(tag, "shayari_path::" + shayariPath);
        }

        initImageLoader();

        bindViews();

        loadBannerAd();

        checkProcessAdWithDelay();


    }

    /**
     * Empties the filter list and detaches the adapter, then recycles the full-size background and
     * the shown copy before the activity is torn down.
     */
    @Override
    public void onDestroy() {

        try {
            filterItems.clear();

            filterAdapter.notifyDataSetChanged();

            filterList.removeAllViewsInLayout();
            filterList.setAdapter(null);


            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            if (filteredBitmap != null) {
                filteredBitmap.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Only the photo request code reopens its picker once granted; any other code, or a denial,
     * does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (RequestCodes.PERMISSION_PHOTO == requestCode) {
            if (hasStoragePermission()) {
                openImagePicker();
            }
        }
    }

    /**
     * Loads a border image and, once it arrives, sets it as the frame's foreground; a failed or
     * canceled load only hides the loading dialog.
     */
    private void loadBorder(String file_path) {
        Logger.debug(tag, "file_path:" + file_path);

        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(tag, "onLoadingStarted");

                showProgressDialog(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.debug(tag, "onLoadingCancelled");

                showProgressDialog(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(tag, "onLoadingFailed");

                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(tag, "Image Loaded");

                showProgressDialog(false);

                setForegroundImage(loadedImage);

            }
        });

    }

    /**
     * A FrameLayout foreground fills the frame by default, so the border is stretched over the
     * background and every layer and redrawn with them.
     */
    private void setForegroundImage(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {

                hasChanges = true;

                BitmapDrawable d = new BitmapDrawable(getResources(), loadedImage);

                imageContainer.setForeground(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A path containing border_00.png is not loaded: it restores the solid font color on the
     * selected text layer. Any other path is loaded and tiled over the text as a shader.
     */
    private void loadTexture(String file_path) {

        if (file_path != null && file_path.length() != 0) {

            Logger.debug(tag, "image_path:" + file_path);

            if (file_path.contains("border_00.png")) {
                try {
                    if (currentView instanceof TextEntityView) {
                        final TextEntityView currentEntity = ((TextEntityView) currentView);

                        Bitmap colorBitmap = AppUtils.createColorBitmap(currentEntity.getFontColor());

                        applyTextureShader(colorBitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                Logger.debug(tag, "file_path:" + file_path);

                imageLoader.loadImage(file_path, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.debug(tag, "onLoadingStarted");

                        showProgressDialog(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.debug(tag, "onLoadingCancelled");

                        showProgressDialog(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.debug(tag, "onLoadingFailed");

                        showProgressDialog(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.debug(tag, "Image Loaded");

                        showProgressDialog(false);

                        applyTextureShader(loadedImage);

                    }
                });
            }


        }
    }

    /**
     * Tints the selected image layer. Each call starts from a fresh copy of the layer's stored
     * bitmap, so tints never stack; LightingColorFilter multiplies each channel by the picked
     * color's channel over 255, so pure red keeps red and zeroes green and blue. The picked color
     * is recorded on the layer for the next picker.
     */
    public void applyColorFilter(int selcolor) {

        try {
            if (currentView != null) {

                ImageEntityView currentlayerView = ((ImageEntityView) currentView);

                this.layerBitmap = currentlayerView.getLayerBitmap();

                if (this.layerBitmap != null) {

                    this.mergedBitmap = layerBitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Paint paint = new Paint();

                    LightingColorFilter filter = new LightingColorFilter(selcolor, 1);

                    paint.setColorFilter(filter);

                    currentlayerView.setImageBitmap(mergedBitmap);

                    mergeCanvas = new Canvas(mergedBitmap);

                    mergeCanvas.drawBitmap(this.mergedBitmap, 0, 0, paint);

                    currentlayerView.setLayerColor(selcolor);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mergedBitmap is the mutable tinted copy the selected image layer shows, and mergeCanvas the
     * canvas drawing into it; both are replaced on every tint.
     */
    public Bitmap mergedBitmap;

    public Canvas mergeCanvas;

    /**
     * Loads an image by URI and hands it to setupMainImage; a failed or canceled load only hides
     * the dialog and keeps the current background.
     */
    private void loadBackground(String file_path) {
        Logger.debug(tag, "file_path:" + file_path);

        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(tag, "onLoadingStarted");

                showProgressDialog(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.debug(tag, "onLoadingCancelled");

                showProgressDialog(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(tag, "onLoadingFailed");

                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(tag, "Image Loaded");

                showProgressDialog(false);

                setupMainImage(loadedImage);

            }
        });

    }

    /**
     * A null or empty text returns early without marking changes. The new layer is built and added
     * on stickerView's message queue, starts centered at 20 dip in white with the default font,
     * and is selected through touchListener like any other layer.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void addTextLayer(String shayariPath) {

        if (shayariPath == null || shayariPath.length() == 0) return;

        hasChanges = true;

        stickerView.post(() -> {
            final TextEntityView textEntityView = new TextEntityView(getActivity());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER;

            textEntityView.setLayoutParams(params);
            textEntityView.setFontText(shayariPath);
            textEntityView.setText(textEntityView.getFontText());

            textEntityView.setPadding(5, 5, 5, 5);

            textEntityView.setFontColor(ContextCompat.getColor(getActivity(), R.color.clr_white));
            textEntityView.setTextColor(textEntityView.getFontColor());

            textEntityView.setFontSize(20);
            textEntityView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textEntityView.getFontSize());

            textEntityView.setFontTypeface(fontManager.getDefaultFont());
            textEntityView.setTypeface(fontManager.getTypeface(textEntityView.getFontTypeface()));

            textEntityView.setOnTouchListener(new MultiTouchHandler(touchListener));

            this.stickerView.addView(textEntityView);
        });
    }

    /**
     * The loaded bitmap is stored on the layer as its original, which the tint and reset actions
     * later copy from or restore.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addImageLayer(Bitmap loadedImage) {

        hasChanges = true;

        stickerView.post(() -> {

            final ImageEntityView imgLayerView = new ImageEntityView(getActivity());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER;

            imgLayerView.setLayoutParams(params);

            imgLayerView.setLayerBitmap(loadedImage);

            imgLayerView.setImageBitmap(loadedImage);

            imgLayerView.setOnTouchListener(new MultiTouchHandler(touchListener));

            this.stickerView.addView(imgLayerView);
        });

    }

    /**
     * Used for both stickers and tattoos; a null bitmap from the loader adds nothing.
     */
    public void addStickerFromPath(String stickerPath) {
        Logger.debug(tag, "sticker_path:" + stickerPath);

        imageLoader.loadImage(stickerPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                showProgressDialog(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showProgressDialog(false);

                if (loadedImage != null) {

                    Logger.debug(tag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.debug(tag, "photoImg.getWidth():" + loadedImage.getWidth());

                    addImageLayer(loadedImage);

                }
            }
        });

    }


    /**
     * sourceBitmap is replaced at once, but the scaling and sizing run 1500 ms later under the
     * loading dialog. The views then take the scaled size, the shown image becomes a fresh copy,
     * which drops any blur, filter or flip, and the filter list's selection returns to the first
     * entry.
     */
    private void setupMainImage(Bitmap loadedImage) {

        if (loadedImage != null) {

            try {
                Logger.debug(tag, "bitmapWidth:" + loadedImage.getWidth());
                Logger.debug(tag, "bitmapHeight:" + loadedImage.getHeight());

                hasChanges = true;

                sourceBitmap = loadedImage;

                showProgressDialog(true);

                new Handler().postDelayed(() -> {

                    showProgressDialog(false);


                    scaledBitmap = scaleToContainer();

                    if (scaledBitmap == null) {
                        scaledBitmap = sourceBitmap;
                    }


                    // One params object gives the frame, the layer container and the background
                    // the same scaled size, centered, so layers sit over exactly the image area.
                    FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
                    imageViewParams.gravity = Gravity.CENTER;
                    imageContainer.setLayoutParams(imageViewParams);
                    stickerView.setLayoutParams(imageViewParams);
                    bgImage.setLayoutParams(imageViewParams);


                    filteredBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bgImage.setImageBitmap(filteredBitmap);

                    // Position 0 is the unfiltered entry that loadFilterList always puts first.
                    if (filterAdapter != null)
                        filterAdapter.setSelectedPosition(0);

                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
                    bgImage.startAnimation(fadeOutAnimation);

                }, 1500);


            } catch (Exception e) {

                showProgressDialog(false);

                e.printStackTrace();

                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();

            }
        }
    }

    // Shows or hides the loading dialog
    private void showProgressDialog(boolean show) {

        // The dialog is built once on first use and reused; hiding keeps the object for the next
        // show. Any exception, for example while the activity is finishing, is only logged.
        try {

            if (show) {

                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);


                    Window window = progressDialog.getWindow();

                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ProgressBar custom_progress = (ProgressBar) window.findViewById(R.id.custom_progress);

                        custom_progress.setIndeterminateDrawable(new ProgressDrawable());

                    }

                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }


            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    /**
     * REPEAT tiles the bitmap in both directions across the text, so a small texture or a
     * one-color bitmap covers text of any size. The shader paints the glyphs instead of the text
     * color, and invalidate redraws with it.
     */
    private void applyTextureShader(Bitmap loadedImage) {
        try {
            if (loadedImage != null && currentView instanceof TextEntityView) {
                TextView textView = (TextEntityView) currentView;
                BitmapShader shader = new BitmapShader(loadedImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                textView.getPaint().setShader(shader);
                textView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Confirming removes the selected layer
     * from stickerView and clears the selection; canceling keeps everything.
     */
    public void showDeleteDialog(Activity activity) {
        try {
            dismissDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.msg_delete_sticker_text_view);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    Toast.makeText(getActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();

                    if (currentView != null) {
                        stickerView.removeView(currentView);
                        currentView = null;
                    }

                    clearSelection();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            currentDialog = builder.create();
            currentDialog.show();

            currentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
            currentDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Inner class, so it reaches the activity's fields, the progress dialog and processDirectAd
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<FrameLayout, Void, String> {

        /**
         * Every save is written at full quality in jpg format.
         */
        private int quality = 100;
        private String format = "jpg";

        @Override
        protected String doInBackground(FrameLayout... params) {
            String fileName = null;
            try {
                Bitmap image = AppUtils.getBitmapFromView(params[0]);

                if (image != null) {
                    // fileName stays null when rendering returns nothing or saving throws, and
                    // onPostExecute then only hides the dialog.
                    fileName = AppUtils.saveBitmap(getActivity(), image, outputName, quality, format);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            
            return fileName;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                showProgressDialog(false);

                if (result != null && result.length() != 0) {

                    // A saved path opens the share screen under request code 666, whose result is
                    // handled at the top of onActivityResult.
                    processDirectAd(() -> {
                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                        intent.putExtra("image_path", result);

                        startActivityForResult(intent, 666);

                    });


                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();

                Logger.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so the loading dialog covers the whole
            // save.
            showProgressDialog(true);
        }
    }
}
