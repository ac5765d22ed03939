/*
 * Checks the store listing for a newer release and asks the user to update. doInBackground
 * downloads the listing page with Jsoup and takes the text of one element with the htlgb class as
 * the market version. onPostExecute runs on the UI thread and compares the first two dot-separated
 * numbers of that text with the installed versionName. When the market version is higher it shows
 * a dialog whose update button opens the listing and finishes the activity, so the context passed
 * in must be an Activity.
 */
package com.welretor.saenong.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetMarketVersion extends AsyncTask<Void, Void, String> { //마켓에 있는 버전 확인

    private final Context m_context;
    /**
     * The builder is made once in the constructor, and onPostExecute configures it for at most one
     * dialog per task.
     */
    private final AlertDialog.Builder m_dialog ;
    private String m_marketVer = null;

    public GetMarketVersion(Context context){
        m_context = context;
        m_dialog = new AlertDialog.Builder(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

        try
        {
            String url = "https://play.google.com/store/apps/details?id=com.welretor.saenong";
            Document doc = Jsoup.connect(url).get();
            // eq(7) keeps only the match at zero-based index 7, so the loop runs at most once. If
            // the page has fewer than eight matches, m_marketVer stays null and null is returned.
            Elements sect = doc.select(".htlgb");
            for(Element s : sect.eq(7)){
                m_marketVer = s.text().trim();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return m_marketVer;
    }

    @Override
    protected void onPostExecute(String s) { //마켓에 있는 버전

        // A null or empty result, from a failed download or a missing element, ends the task
        // without comparing or showing anything.
        if(m_context == null || s==null || "".equals(s))
        {
            super.onPostExecute(s);
            return;
        }


        PackageInfo packageInfo = null;
        try
        {
            packageInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0); //현재 설치되있는 버전
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if(packageInfo == null)
        {
            super.onPostExecute(s);
            return;
        }

        String version = packageInfo.versionName;
        m_marketVer = s;

        // split takes a regex, so the dot is escaped to split on a literal dot.
        String[] strver = version.split("\\.");
        String[] strmarket = m_marketVer.split("\\.");

        if(strver.length < 2 || strmarket.length < 2)
        {
            super.onPostExecute(s);
            return;
        }
        // Only the first two parts are compared. Installed 1.4.2 against market 1.5.0: index 0 is
        // equal, index 1 has 5 > 4, so the optional dialog appears. Installed 2.0 against market
        // 1.9 stops at index 0, and 1.4.2 against 1.4.9 shows nothing.
        for(int i = 0; i < 2; i++)
        {
            int ver = Integer.parseInt(strver[i]);
            int ver2 = Integer.parseInt(strmarket[i]);
            if(ver2 < ver)
            {
                break;
            }
            else if(ver2 > ver)
            {
                // A higher first number gives a non-cancelable dialog with only a confirm button.
                // A higher second number also adds a "later" button that just dismisses it.
                if(i == 0)
                {
                    m_dialog.setMessage("새로운 버전이 출시되었습니다.\n최신버전으로 업데이트 해주세요.").setCancelable(false).setPositiveButton("확인",
                            (dialog, id) ->  {
                                //업데이트를 누르면 해당 링크로 이동
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                marketLaunch.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.welretor.saenong"));
                                m_context.startActivity(marketLaunch);
                                ((Activity) m_context).finish();

                            });
                }
                else
                {
                    m_dialog.setMessage("새로운 버전이 출시되었습니다.\n최신버전으로 업데이트 해주세요.").setCancelable(false).setPositiveButton("업데이트",
                            (dialog, id) -> {
                                //업데이트를 누르면 해당 링크로 이동
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                marketLaunch.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.welretor.saenong"));
                                m_context.startActivity(marketLaunch);
                                ((Activity) m_context).finish();

                            }).setNegativeButton("나중에",
                            (dialog, id) -> dialog.dismiss());
                }
                AlertDialog alert = m_dialog.create();
                alert.setTitle("안내");
                alert.show();
                break;
            }
        }

        super.onPostExecute(s);
    }
}
