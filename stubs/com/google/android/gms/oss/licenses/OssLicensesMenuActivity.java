// Stand-in for Google's OssLicensesMenuActivity (the gms oss-licenses library is not served): lists
// the libraries the app ships with their licences, from licences.txt, which the build writes from
// the real dependencies into the assets.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class OssLicensesMenuActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    List<String> rows = new ArrayList<>();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("licences.txt")))) {
      for (String line; (line = reader.readLine()) != null; ) {
        String[] parts = line.split("\t", 2);
        rows.add(parts.length > 1 && !parts[1].isEmpty() ? parts[0] + " — " + parts[1] : parts[0]);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    ListView list = new ListView(this);
    // Rows open nothing, unlike the library's menu, where a tap shows that licence.
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    setContentView(list);
  }
}
