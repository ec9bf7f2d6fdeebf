/*
 * Stand-in for the contact picker library's ContactPickerActivity (com.contactpicker, which no
 * registry serves). Written from this app's call: it lists the device's contacts that have a phone
 * number and returns the picked number as the "CP_SELECTED_CONTACTS" string extra with RESULT_OK.
 */
package com.contactpicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactPickerActivity extends Activity {

    public static final String CP_SELECTED_CONTACTS = "CP_SELECTED_CONTACTS";

    private static final int REQUEST_READ_CONTACTS = 1;
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";

    private final List<Map<String, String>> contacts = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(CP_SELECTED_CONTACTS, contacts.get(position).get(KEY_NUMBER));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
        setResult(RESULT_CANCELED);

        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        } else {
            loadContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_READ_CONTACTS) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            finish();
        }
    }

    /** One row per phone number, sorted by name; spaces and dashes are taken out of the number. */
    private void loadContacts() {
        contacts.clear();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(1);
                    if (number == null) continue;
                    Map<String, String> row = new HashMap<>();
                    row.put(KEY_NAME, cursor.getString(0));
                    row.put(KEY_NUMBER, number.replaceAll("[\\s-]", ""));
                    contacts.add(row);
                }
            } finally {
                cursor.close();
            }
        }
        listView.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
                new String[]{KEY_NAME, KEY_NUMBER}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
