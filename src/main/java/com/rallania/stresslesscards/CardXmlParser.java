/*
 * Turns the cards XML into Card objects keyed by their Number, then marks as favorites the cards
 * whose numbers are stored in the database. parseCards walks the direct children of the Cards
 * root, hands each Card element to parseCard and skips any other element with skipElement.
 * parseCard fills fields from the known child tags through readText. Any exception is logged, and
 * the cards read up to that point are returned.
 */
package com.rallania.stresslesscards;

import android.content.Context;
import android.util.SparseArray;

import com.rallania.common.log.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CardXmlParser {

    public static SparseArray<Card> parseCards(XmlPullParser parser, Context context)
    {
        SparseArray<Card> result = new SparseArray<>();
        try{
            parser.next();
            parser.next();
            // If the root is not a Cards start tag, require throws and the catch returns an empty
            // result.
            parser.require(XmlPullParser.START_TAG, null, "Cards");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if (name.equals("Card")) {
                    Card card = parseCard(parser);
                    // A later card with the same Number replaces the earlier one.
                    result.put(card.getNumber(), card);
                } else {
                    skipElement(parser);
                }
            }

            // Favorite numbers with no matching card are ignored.
            for(Integer favoriteCardId : DatabaseHelper.getInstance(context).getFavorites())
            {
                Card card = result.get(favoriteCardId);
                if(card != null)
                    card.setFavorite(true);
            }
        }catch(Exception e){
            Logger.error("Jobs","Exception parse xml :"+e);
        }
        return result;
    }

    private static Card parseCard(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Card");
        Card card = new Card();
        while (parser.next() != XmlPullParser.END_TAG){
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            switch (name) {
                case "Number":
                    // A non-numeric Number throws, which ends parsing in parseCards' catch; the
                    // cards already added are kept.
                    card.setNumber(Integer.parseInt(readText(parser)));
                    break;
                case "Title":
                    card.setTitle(readText(parser));
                    break;
                case "Text":
                    card.setBody(readText(parser));
                    break;
                case "AudioPath":
                    card.setAudioId(readText(parser));
                    break;
                case "ShareText":
                    card.setCustomName(readText(parser));
                    break;
                default:
                    skipElement(parser);
            }
        }

        return card;
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element such as <Title/> yields "". As an example, "a\n\n  b c" becomes "a\n\nb
        // c", while a single newline inside the text collapses to a space.
        if (parser.next() == XmlPullParser.TEXT) {
            // collapse whitespace; -br- markers and blank lines become line breaks
            result = parser.getText()
                    .replaceAll("\\n\\n", "-br--br-")
                    .replaceAll("\\s+", " ")
                    .replaceAll("-br-", "\n")
                    .replaceAll("\\n ", "\n");
            // Moves to the element's end tag so the caller's loop continues from there.
            parser.nextTag();
        }
        return result;
    }

    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting depth so the whole subtree is consumed; it returns positioned on the
        // matching end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
