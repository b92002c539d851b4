package com.nortatec.android.mobileidgrabba;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows a captured image full screen: "Image" holds its PNG bytes and "Name" the finger's label,
 * shown as the title.
 */
public class DisplayImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);

        byte[] oImage = getIntent().getByteArrayExtra("Image");
        setTitle(getIntent().getStringExtra("Name"));
        ((ImageView)findViewById(R.id.imgImage)).setImageBitmap(BitmapFactory.decodeByteArray(oImage, 0, oImage.length));
    }
}
