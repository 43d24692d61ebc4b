/*
 * Supplies fixed Tamil text for the reader's menus: one app title, five section titles, and five
 * chapter titles for each section. getSubmenuTitles walks the indices from 0 up to the number of
 * section titles and asks getSubmenusList for each, so both lists must stay aligned. A section
 * title added without a matching case ends up with an empty chapter list. Each call builds new
 * collections.
 */
package com.sylanix.apps.tamil.kalki.s13.data;

import com.sylanix.apps.reader.utils.UnicodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class which has all the Menu Data.
 *
 */

public class MenuData
{
    /**
     * When needUnicode is true, the title is passed through UnicodeUtil.unicode2tsc. Otherwise the
     * stored text is returned unchanged.
     */
    public String getAppTitle(boolean needUnicode)
    {
        String title = "கல்கியின் சிறுகதை தொகுப்புகள் - III";

        if (needUnicode)
        {
            title = UnicodeUtil.unicode2tsc(title);
        }

        return title;
    }

    /**
     * Each title's position in this list is its section index and the key used by
     * getSubmenuTitles.
     */
    public List<String> getMenuTitles()
    {
        List<String> menuTitles = new ArrayList<>();
        menuTitles.add("தொகுப்பு - 1");
        menuTitles.add("தொகுப்பு - 2");
        menuTitles.add("தொகுப்பு - 3");
        menuTitles.add("தொகுப்பு - 4");
        menuTitles.add("தொகுப்பு - 5");
        return menuTitles;
    }

    private List<String> getSubmenusList(int menuIndex)
    {
        List<String> subMenuTitles = new ArrayList<>();

        // Any index without a case, such as 5 or a negative number, hits default and returns an
        // empty list.
        switch (menuIndex)
        {
            case 0:
                subMenuTitles.add("எஜமான் விசுவாசம்");
                subMenuTitles.add("இது என்ன சொர்க்கம்");
                subMenuTitles.add("கைலாசமய்யர் காபரா");
                subMenuTitles.add("லஞ்சம் வாங்காதவன்");
                subMenuTitles.add("சினிமாக் கதை");
                break;
            case 1:
                subMenuTitles.add("எங்கள் ஊர் சங்கீதப் போட்டி");
                subMenuTitles.add("ரங்கூன் மாப்பிள்ளை");
                subMenuTitles.add("தேவகியின் கணவன்");
                subMenuTitles.add("பால ஜோசியர்");
                subMenuTitles.add("மாடத்தேவன் சுனை");
                break;
            case 2:
                subMenuTitles.add("காதறாக் கள்ளன்");
                subMenuTitles.add("மாலதியின் தந்தை");
                subMenuTitles.add("வீடு தேடும் படலம்");
                subMenuTitles.add("நீண்ட முகவுரை (பாங்கர் விநாயகராவ்)");
                subMenuTitles.add("பாங்கர் விநாயகராவ்");
                break;
            case 3:
                subMenuTitles.add("தெய்வயானை");
                subMenuTitles.add("கோவிந்தனும் வீரப்பனும்");
                subMenuTitles.add("சின்னத்தம்பியும் திருடர்களும்");
                subMenuTitles.add("விதூஷகன் சின்னுமுதலி");
                subMenuTitles.add("அரசூர் பஞ்சாயத்து");
                break;
            case 4:
                subMenuTitles.add("கவர்னர் வண்டி");
                subMenuTitles.add("தண்டனை யாருக்கு?");
                subMenuTitles.add("சுயநலம்");
                subMenuTitles.add("புலி ராஜா");
                subMenuTitles.add("விஷ மந்திரம்");
                break;
            default:
                break;
        }
        return subMenuTitles;
    }

    /**
     * With five section titles the map gets keys 0 to 4, each holding five chapter titles.
     */
    public HashMap<Integer, List<String>> getSubmenuTitles()
    {
        HashMap<Integer, List<String>> subMenuTitles = new HashMap<>();
        int titleCount = getMenuTitles().size();

        for (int tIndex = 0; tIndex < titleCount; tIndex++)
        {
            List<String> chapterTitles = getSubmenusList(tIndex);
            subMenuTitles.put(tIndex, chapterTitles);
        }

        return subMenuTitles;
    }

}
