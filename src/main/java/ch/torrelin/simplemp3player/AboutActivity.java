/*
 * Shows the About screen: a header with the app name and version, and one text block made from
 * string resources joined into an HTML fragment and rendered through Html.fromHtml. The fragment
 * holds description, operation and requirements sections, then one section per release. Each
 * section is a bold underlined heading followed by its lines in small text. On Honeycomb and later
 * the action bar's home button closes the screen through onOptionsItemSelected.
 */
package ch.torrelin.simplemp3player;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutActivity extends Activity
{
	/**
	 * Header view for the name and version, and body view for the HTML text; both are looked up in
	 * onCreate after the layout is set.
	 */
	TextView 										textViewAboutAppNameVersion;
	TextView 										textViewAboutDetail;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, otherwise those lookups
        // find no views.
        setContentView(R.layout.layout_about);

        // getActionBar only exists from API 11 (Honeycomb), so older devices skip the
        // up-navigation setup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
        	getActionBar().setDisplayHomeAsUpEnabled(true);
		}
        
		textViewAboutAppNameVersion = findViewById(R.id.textViewAboutAppNameVersion);
		textViewAboutDetail = findViewById(R.id.textViewAboutDetail);
		// The header text comes from HelpDivers with this activity as the context.
		textViewAboutAppNameVersion.setText(HelpDivers.getAppNameVersion(AboutActivity.this));
		
		String 	beschreibung_titel 			= getString(R.string.description_titel);
		// The resource lines are joined with <br /> because Html.fromHtml treats plain newlines as
		// whitespace; without the tags all lines of a section would run together.
		String 	beschreibung_text 			= getString(R.string.description_text1) + "<br />" +
												getString(R.string.description_text2);

		String 	bedienung_titel 			= getString(R.string.operation_titel);
		String 	bedienung_text 				= getString(R.string.operation_text1) + "<br />" +
												getString(R.string.operation_text2) + "<br />" +
												getString(R.string.operation_text3);

		String 	voraussetzung_titel 		= getString(R.string.requirements_titel);
		String 	voraussetzung_text 			= getString(R.string.requirements_text1) + "<br />" +
												getString(R.string.requirements_text2) + "<br />" +
												getString(R.string.requirements_text3)+ "<br />" +
												getString(R.string.requirements_text4)+ "<br />" +
												getString(R.string.requirements_text5);

		// The release headings are literal strings, not resources, so they read the same in every
		// locale; only the text under them is localized.
		String 	version_1_0 				= "Version 1.0 (15.06.2013)";
		String 	beschreibung_1_0 			= getString(R.string.about1_0_text1)+ "<br />" +
												getString(R.string.about1_0_text2)+ "<br />" +
												getString(R.string.about1_0_text3)+  "<br />" +
												getString(R.string.about1_0_text4);
		String 	version_1_1 				= "Version 1.1 (30.06.2013)";
		String 	beschreibung_1_1 			= getString(R.string.about1_1_text1)+ "<br />" +
												getString(R.string.about1_1_text2);
		String 	version_1_2 				= "Version 1.2 (10.11.2013)";
		String 	beschreibung_1_2 			= getString(R.string.about1_2_text1)+ "<br />" +
												getString(R.string.about1_2_text2) + "<br />" +
												getString(R.string.about1_2_text3)+ "<br />" +
												getString(R.string.about1_2_text4)+ "<br />" +
												getString(R.string.about1_2_text5);
		String 	version_1_3 				= "Version 1.3 (15.02.2014)";
		String 	beschreibung_1_3 			= getString(R.string.about1_3_text1)+ "<br />" +
												getString(R.string.about1_3_text2) + "<br />" +
												getString(R.string.about1_3_text3)+ "<br />" +
												getString(R.string.about1_3_text4);
		String 	version_1_4 				= "Version 1.4 (08.03.2014)";
		String 	beschreibung_1_4 			= getString(R.string.about1_4_text1);
		String 	version_1_5 				= "Version 1.5 (21.03.2014)";
		String 	beschreibung_1_5 			= getString(R.string.about1_5_text1)+ "<br />" +
												getString(R.string.about1_5_text2) + "<br />" +
												getString(R.string.about1_5_text3);
		String 	version_2_0 				= "Version 2.0 (10.01.2016)";
		String 	beschreibung_2_0 			= getString(R.string.about2_0_text1)+ "<br />" +
												getString(R.string.about2_0_text2) + "<br />" +
												getString(R.string.about2_0_text3)+ "<br />" +
												getString(R.string.about2_0_text4)+ "<br />" +
												getString(R.string.about2_0_text5)+ "<br />" +
												getString(R.string.about2_0_text6)+ "<br />" +
												getString(R.string.about2_0_text7)+ "<br />" +
												getString(R.string.about2_0_text8)+ "<br />" +
												getString(R.string.about2_0_text9)+ "<br />" +
												getString(R.string.about2_0_text10)+ "<br />" +
												getString(R.string.about2_0_text11)+ "<br />" +
												getString(R.string.about2_0_text12);
		String 	version_2_1 				= "Version 2.1 (04.03.2016)";
		String 	beschreibung_2_1 			= getString(R.string.about2_1_text1)+ "<br />" +
												getString(R.string.about2_1_text2) + "<br />" +
												getString(R.string.about2_1_text3)+ "<br />" +
												getString(R.string.about2_1_text4)+ "<br />" +
												getString(R.string.about2_1_text5)+ "<br />" +
												getString(R.string.about2_1_text6)+ "<br />" +
												getString(R.string.about2_1_text7)+ "<br />" +
												getString(R.string.about2_1_text8)+ "<br />" +
												getString(R.string.about2_1_text9)+ "<br />" +
												getString(R.string.about2_1_text10)+ "<br />" +
												getString(R.string.about2_1_text11);
		String 	copyright 					= "© Copyright 2013-2016 " + "author@mail.example";
		

		// Every section follows the same pattern: heading, line break, body in <small>, then two
		// line breaks for a blank line. A new release needs its own heading and body variables and
		// a new line here in the wanted order.
		Spanned spanned = Html.fromHtml("<b>" + "<u>" + beschreibung_titel + "</b>" + "</u>" + "<br />" + "<small>"  + beschreibung_text + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + bedienung_titel + "</b>" + "</u>" + "<br />" + "<small>"  + bedienung_text + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + voraussetzung_titel + "</b>" + "</u>" + "<br />" + "<small>"  + voraussetzung_text + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + version_1_0 + "</b>" + "</u>" + "<br />" + "<small>"  + beschreibung_1_0 + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + version_1_1 + "</b>" + "</u>" + "<br />" + "<small>"  + beschreibung_1_1 + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + version_1_2 + "</b>" + "</u>" + "<br />" + "<small>"  + beschreibung_1_2 + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + version_1_3 + "</b>" + "</u>" + "<br />" + "<small>"  + beschreibung_1_3 + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + version_1_4 + "</b>" + "</u>" + "<br />" + "<small>"  + beschreibung_1_4 + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + version_1_5 + "</b>" + "</u>" + "<br />" + "<small>"  + beschreibung_1_5 + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + version_2_0 + "</b>" + "</u>" + "<br />" + "<small>"  + beschreibung_2_0 + "</small>"  + "<br />" + "<br />" +
		                                "<b>" + "<u>" + version_2_1 + "</b>" + "</u>" + "<br />" + "<small>"  + beschreibung_2_1 + "</small>"  + "<br />" + "<br />" +
		                                "<br />" + "<small>" + copyright + "</small>" + "<br />" + "<br />" );
		// Passing the Spanned rather than a String keeps the bold, underline and small styling in
		// the TextView.
		textViewAboutDetail.setText(spanned);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// The home (up) item closes the activity, but the method still falls through to the
    	// superclass and returns its result instead of returning true itself.
    	switch (item.getItemId())
        {
            case android.R.id.home:
         	    finish();

         	    break;
        }
        return super.onOptionsItemSelected(item);
    }
}
