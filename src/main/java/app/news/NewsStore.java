/*
 * Holds the news, advert and ranking content: XML read from record stores is parsed with XmlReader
 * into Hashtable staging (items and imageUrls, or rankings), and createEntry turns staged items
 * into NewsItem entries. loadNews fills entries from record 1 of tqp_set in document order, while
 * loadAll reads weighted adverts from tqp_adv, adds the host's link and message slots, draws the
 * first entry by weight and puts the rest in descending weight. Both end with releaseCache, so
 * buildNewsXml and save only see items staged by a later parseItems call. getRankings parses
 * record 2 of tqp_set on demand into Leaderboard objects and then drops the parsed tables.
 */
package app.news;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;
import unnamed.RecordStore;
import unnamed.XmlAttribute;
import unnamed.XmlReader;
import unnamed.XmlToken;

final class NewsStore {

    /**
     * Supplies the language list, the current language, and the link and message texts and weights
     * that parsing, building and loadAll read.
     */
    private AppSettings host;
    /**
     * Entries in display order: slot i is built from source index order[i]. It can hold null slots
     * when an advert fails to load, and it is null when nothing was loaded.
     */
    private NewsItem[] entries;
    /**
     * Staged item maps filled by parseItems. title, text and urltext are String arrays indexed by
     * host language index, and all other values are strings. releaseCache clears this.
     */
    private Hashtable[] items;
    /**
     * Image URL per staged item, parallel to items.
     */
    private String[] imageUrls;
    /**
     * One Hashtable per ranking table, holding size, title, url, urltext and table, which is a
     * Vector of result maps. getRankings sets this to null after use.
     */
    private Vector rankings;
    private int[] weights;
    /**
     * Maps display position to source index. In loadNews it is the identity; in loadAll it is the
     * weighted order.
     */
    private int[] order;
    /**
     * Number of stored advert weights. Source indices at or above it are the host's link or
     * message slots.
     */
    private int advertCount;

    NewsStore(AppSettings settings) {
        host = settings;
    }


    /**
     * Reads the tokens after an item start and stops at the type-16 token named item or at a
     * type-8 token. img and url keep a single text value. title, text and urltext become language
     * arrays. Any other element is ignored.
     */
    private Hashtable parseItem(XmlReader reader) {
        Hashtable item = new Hashtable();
        XmlToken token;

        for (; (token = reader.next()).getType() != 8; ) {
            // Tokens without a name carry nothing to store and are skipped.
            if (token.getName() == null) {
                continue;
            }
            if (token.getType() == 16 && token.getName().equals("item")) {
                break;
            }

            if (token.getType() != 16) {
                if (token.getName().equals("img") || token.getName().equals("url")) {
                    String name = token.getName();
                    // The next token is consumed either way. If it is not of type 128 the empty
                    // string is stored, so an empty element such as <img></img> yields "" and its
                    // closing token is used up here.
                    if ((token = reader.next()).getType() == 128) {
                        item.put(name, token.getText());
                        continue;
                    } else {
                        item.put(name, "");
                        continue;
                    }
                }

                if (token.getName().equals("title") || token.getName().equals("text") || token.getName().equals("urltext")) {
                    Hashtable langTexts = AppSettings.parseLanguageTexts(reader, token.getName());
                    // The array length is the host's language count, and languages the host does
                    // not know (index below 0) are dropped. With host languages [en, de] and texts
                    // {de: "Hallo"}, the result is [null, "Hallo"].
                    String[] localized = new String[host.getLanguages().length];
                    for (Enumeration keys = langTexts.keys(); keys.hasMoreElements(); ) {
                        String langCode = (String) keys.nextElement();
                        int langIndex = host.getLanguageIndex(langCode);
                        if (langIndex >= 0) {
                            localized[langIndex] = (String) langTexts.get(langCode);
                        }
                    }
                    item.put(token.getName(), localized);
                }
            }
        }

        return item;
    }

    /**
     * Replaces rankings with a fresh Vector and adds one map per table element until the type-16
     * token named ranking or a type-8 token.
     */
    final void parseRankings(XmlReader reader) {
        rankings = new Vector();

        XmlToken token;

        for (; (token = reader.next()).getType() != 8; ) {
            if (token.getName() == null) {
                continue;
            }
            if (token.getType() == 16 && token.getName().equals("ranking")) {
                break;
            }

            if (token.getType() != 16) {
                if (token.getName().equals("table")) {
                    Hashtable table = new Hashtable();
                    Vector results = new Vector();

                    // size falls back to "10" when the attribute is absent. It is stored as a
                    // string and parsed later by buildRankingXml and getRankings.
                    for (table.put("size", token.getAttribute("size") != null ? token.getAttribute("size").getValue() : String.valueOf(10)); (token = reader.next()).getType() != 8; ) {
                        if (token.getName() == null) {
                            continue;
                        }
                        if (token.getType() == 16 && token.getName().equals("table")) {
                            break;
                        }

                        if (token.getType() != 16) {
                            if (token.getName().equals("result")) {
                                Hashtable result = new Hashtable();
                                // Each result element must carry rank and name attributes, because
                                // getValue is called on them directly. The text token that
                                // follows, when there is one, becomes the result value.
                                result.put("rank", token.getAttribute("rank").getValue());
                                result.put("name", token.getAttribute("name").getValue());

                                if ((token = reader.next()).getType() == 128) {
                                    result.put("result", token.getText());
                                }

                                results.addElement(result);
                                continue;
                            }

                            // A url inside a table follows the same text-or-empty rule as in
                            // parseItem.
                            if (token.getName().equals("url")) {
                                String name = token.getName();
                                if ((token = reader.next()).getType() == 128) {
                                    table.put(name, token.getText());
                                    continue;
                                } else {
                                    table.put(name, "");
                                    continue;
                                }
                            }

                            if (token.getName().equals("title") || token.getName().equals("text") || token.getName().equals("urltext")) {
                                Hashtable langTexts = AppSettings.parseLanguageTexts(reader, token.getName());

                                String[] localized = new String[host.getLanguages().length];

                                for (Enumeration keys = langTexts.keys(); keys.hasMoreElements(); ) {
                                    String langCode = (String) keys.nextElement();
                                    int langIndex = host.getLanguageIndex(langCode);
                                    if (langIndex >= 0) {
                                        localized[langIndex] = (String) langTexts.get(langCode);
                                    }
                                }

                                table.put(token.getName(), localized);
                            }
                        }
                    }

                    // The results Vector is attached once the table closes, and the table is kept
                    // even when it has no results.
                    table.put("table", results);
                    rankings.addElement(table);
                }
            }
        }
    }

    /**
     * Clears imageUrls and items first, so a document with no item elements leaves both null
     * rather than keeping old data. Parsing stops at the type-16 token whose name is rootTag.
     */
    final void parseItems(XmlReader reader, String rootTag) {
        Vector parsed = new Vector();
        imageUrls = null;
        items = null;

        XmlToken token;

        for (; (token = reader.next()).getType() != 8; ) {
            if (token.getName() == null) {
                continue;
            }
            if (token.getType() == 16 && token.getName().equals(rootTag)) {
                break;
            }

            if (token.getType() != 16 && token.getName().equals("item")) {
                Hashtable item = parseItem(reader);

                // token still refers to the item start token, because parseItem advances the
                // reader through its own variable, so these attributes come from the item element
                // itself.
                XmlAttribute weightAttr;
                // weight and date are kept only when their attributes are non-empty. type always
                // gets a value and defaults to "0".
                if ((weightAttr = token.getAttribute("weight")) != null && weightAttr.getValue() != null && weightAttr.getValue().length() > 0) {
                    item.put("weight", weightAttr.getValue());
                }

                XmlAttribute dateAttr;
                if ((dateAttr = token.getAttribute("date")) != null && dateAttr.getValue() != null && dateAttr.getValue().length() > 0) {
                    item.put("date", dateAttr.getValue());
                }

                XmlAttribute typeAttr;
                if ((typeAttr = token.getAttribute("type")) != null && typeAttr.getValue() != null && typeAttr.getValue().length() > 0) {
                    item.put("type", typeAttr.getValue());
                } else {
                    item.put("type", String.valueOf(0));
                }

                parsed.addElement(item);
            }
        }

        // The arrays are allocated only when items were found. Otherwise they stay null, which
        // createEntry and buildNewsXml treat as nothing staged.
        if (parsed.size() > 0) {
            imageUrls = new String[parsed.size()];
            items = new Hashtable[parsed.size()];
            fillItems(imageUrls, items, parsed);
        }
    }

    /**
     * Copies the known keys of each parsed map into a fresh map at the same index, and takes img
     * out into imageUrls.
     */
    private static void fillItems(String[] imageUrls, Hashtable[] target, Vector source) {
        for (int i = 0; i < source.size(); ++i) {
            Hashtable item = (Hashtable) source.elementAt(i);

            if (imageUrls != null) {
                imageUrls[i] = (String) item.get("img");
            }

            target[i] = new Hashtable();
            // text is copied without a check, so every item needs a text element, since
            // Hashtable.put throws NullPointerException on a null value.
            target[i].put("text", item.get("text"));

            if (item.get("title") != null) {
                target[i].put("title", item.get("title"));
            }

            if (item.get("url") != null) {
                target[i].put("url", item.get("url"));
            }

            if (item.get("urltext") != null) {
                target[i].put("urltext", item.get("urltext"));
            }

            if (item.get("type") != null) {
                target[i].put("type", item.get("type"));
            }

            if (item.get("weight") != null) {
                target[i].put("weight", item.get("weight"));
            }

            if (item.get("date") != null) {
                target[i].put("date", item.get("date"));
            }
        }
    }

    final int getCount() {
        // Counts slots, including any null slots loadAll left for adverts that failed to load.
        return entries != null ? entries.length : 0;
    }

    /**
     * Serializes the staged items as a news update document, one buildItemXml fragment per item.
     * It returns "" when nothing is staged, as after releaseCache.
     */
    final String buildNewsXml() {
        if (items == null || items.length == 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><news>");

        for (int i = 0; i < items.length; ++i) {
            buffer.append(buildItemXml(imageUrls[i], items[i]));
        }

        buffer.append("</news>");
        buffer.append("</update>");
        return buffer.toString();
    }


    /**
     * Languages are written in host.getLanguages() order, which is the index order parseItem
     * fills, so output read back lines up with the same slots. text must be present; title, url
     * and urltext are optional.
     */
    private String buildItemXml(String imageUrl, Hashtable item) {
        // An empty or missing map adds nothing to the document.
        if (item == null || item.isEmpty()) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("<item");

        if (item.get("type") != null) {
            // type and date are written as attributes only when present, and the values are
            // appended as stored.
            buffer.append(" ").append("type").append("=\"").append(item.get("type")).append("\"");
        }

        if (item.get("date") != null) {
            buffer.append(" ").append("date").append("=\"").append(item.get("date")).append("\"");
        }

        // The img element is always written, left empty when there is no URL.
        buffer.append("><img>");

        if (imageUrl != null) {
            buffer.append(imageUrl);
        }

        buffer.append("</img>");

        if (item.get("title") != null) {
            buffer.append("<title>");

            for (int i = 0; i < host.getLanguages().length; ++i) {
                // A null slot means no lang element is written for that language.
                if (((String[]) item.get("title"))[i] != null) {
                    buffer.append("<lang name=\"").append(host.getLanguages()[i]).append("\">").append(((String[]) item.get("title"))[i]).append("</lang>");
                }
            }

            buffer.append("</title>");
        }

        buffer.append("<text>");

        for (int i = 0; i < host.getLanguages().length; ++i) {
            if (((String[]) item.get("text"))[i] != null) {
                buffer.append("<lang name=\"").append(host.getLanguages()[i]).append("\">").append(((String[]) item.get("text"))[i]).append("</lang>");
            }
        }

        buffer.append("</text>");

        // url is a plain string, not a language array, so it is written directly.
        if (item.get("url") != null) {
            buffer.append("<url>");
            buffer.append(item.get("url"));
            buffer.append("</url>");
        }

        String[] urlTexts;

        if ((urlTexts = (String[]) item.get("urltext")) != null) {
            buffer.append("<urltext>");

            for (int i = 0; i < host.getLanguages().length; ++i) {
                if (urlTexts[i] != null) {
                    buffer.append("<lang name=\"").append(host.getLanguages()[i]).append("\">").append(urlTexts[i]).append("</lang>");
                }
            }

            buffer.append("</urltext>");
        }

        buffer.append("</item>");
        return buffer.toString();
    }

    /**
     * Serializes rankings as a ranking update document. Any exception, such as a size that is not
     * an integer, gives "" instead of a partial document.
     */
    final String buildRankingXml() {
        if (rankings == null || rankings.isEmpty()) {
            return "";
        }

        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><ranking>");

            for (int i = 0; i < rankings.size(); ++i) {
                Hashtable ranking = (Hashtable) rankings.elementAt(i);

                int size = 10;

                if (ranking.get("size") != null) {
                    size = Integer.parseInt((String) ranking.get("size"));
                }

                buffer.append("<table size=\"").append(size).append("\"><title>");

                // A lang element is written for every host language index.
                for (int j = 0; j < host.getLanguages().length; ++j) {
                    buffer.append("<lang name=\"").append(host.getLanguages()[j]).append("\">").append(((String[]) ranking.get("title"))[j]).append("</lang>");
                }

                buffer.append("</title>");

                String url;

                // urltext and url are written only when url is non-empty, with urltext placed
                // first.
                if ((url = (String) ranking.get("url")) != null && url.length() > 0) {
                    buffer.append("<urltext>");

                    for (int j = 0; j < host.getLanguages().length; ++j) {
                        buffer.append("<lang name=\"").append(host.getLanguages()[j]).append("\">").append(((String[]) ranking.get("urltext"))[j]).append("</lang>");
                    }

                    buffer.append("</urltext>");
                    buffer.append("<url>").append(ranking.get("url")).append("</url>");
                }

                Vector table = (Vector) ranking.get("table");

                for (int j = 0; j < table.size(); ++j) {
                    Hashtable entry = (Hashtable) table.elementAt(j);
                    // Results are written in their stored order, with the name and rank attributes
                    // and the result text as content.
                    buffer.append("<result name=\"").append(entry.get("name")).append("\" rank=\"").append(entry.get("rank")).append("\">").append(entry.get("result")).append("</result>");
                }

                buffer.append("</table>");
            }

            buffer.append("</ranking></update>");
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Record 0 of tqp_adv holds one weight per stored advert, each followed by ';'. Text after the
     * last ';' is ignored. For example, "3;1;" gives [3, 1] and advertCount 2. The link weight and
     * then the message weight, 1 when unset, are appended when their texts exist, so stored adverts
     * occupy the indices below advertCount. Any unparsable weight returns null.
     */
    private int[] loadWeights() {
        try {
            RecordStore store = new RecordStore("tqp_adv", (byte) 0);

            String weightText = store.readString(0);
            Vector weightList = new Vector();

            // A missing record 0 yields no stored adverts, so advertCount is 0 and only the link
            // and message slots remain.
            if (weightText != null) {
                while (weightText.indexOf(";") >= 0) {
                    weightList.addElement(weightText.substring(0, weightText.indexOf(";")));
                    weightText = weightText.substring(weightText.indexOf(";") + 1);
                }
            }

            advertCount = weightList.size();

            if (host.getLinkText() != null) {
                weightList.addElement(host.getLinkWeight() != null ? host.getLinkWeight() : String.valueOf(1));
            }

            if (host.getMessageText() != null) {
                weightList.addElement(host.getMessageWeight() != null ? host.getMessageWeight() : String.valueOf(1));
            }

            int[] result = new int[weightList.size()];

            for (int i = 0; i < result.length; ++i) {
                result[i] = Integer.parseInt(weightList.elementAt(i).toString());
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first index holding the largest value, so ties go to the lowest index. For [2,
     * 5, 5] the result is 1. An empty array, or one where every value is Integer.MIN_VALUE,
     * returns 0, because the strict comparison never succeeds.
     */
    private static int indexOfMax(int[] values) {
        int maxIndex = 0;
        int maxValue = Integer.MIN_VALUE;

        for (int i = 0; i < values.length; ++i) {
            if (values[i] > maxValue) {
                maxValue = values[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    /**
     * Builds one entry per weight slot. Stored adverts are parsed from their games documents, and
     * the link or message slots are built from host values. Entries are placed in the order drawn
     * below, and the staging is then released.
     */
    final void loadAll() {
        try {
            weights = loadWeights();

            if (weights != null && weights.length > 0) {
                entries = new NewsItem[weights.length];

                int[] newOrder = new int[weights.length];
                int[] remaining = new int[weights.length];
                int totalWeight = 0;

                int i;
                for (i = 0; i < weights.length; ++i) {
                    // If every weight is 0, totalWeight is 0 and the division below throws
                    // ArithmeticException. The outer catch takes it, leaving entries allocated
                    // with no slots filled.
                    totalWeight += weights[i];
                    remaining[i] = weights[i];
                }

                int[] cumulativeWeights = new int[weights.length];
                // Weights are scaled to parts of 10000 with integer division and accumulated.
                // Weights [3, 1] give [7500, 10000], and [1, 1, 1] give [3333, 6666, 9999], the
                // truncation shrinking the last bound.
                cumulativeWeights[0] = weights[0] * 10000 / totalWeight;

                for (i = 1; i < weights.length; ++i) {
                    cumulativeWeights[i] = cumulativeWeights[i - 1] + weights[i] * 10000 / totalWeight;
                }

                // First entry is drawn by weight; the rest follow in descending weight.
                Random random = new Random();
                random.setSeed(System.currentTimeMillis());
                // target lies in 1 to the last cumulative value. With [7500, 10000], targets up to
                // 7500 pick slot 0 and the rest pick slot 1.
                int target = Math.abs(random.nextInt()) % cumulativeWeights[cumulativeWeights.length - 1] + 1;

                // The first slot whose cumulative value reaches target is drawn. Since target
                // never exceeds the last cumulative value, some slot matches.
                for (int j = 0; j < weights.length; ++j) {
                    if (cumulativeWeights[j] >= target) {
                        newOrder[0] = j;
                        // Marking the drawn slot with Integer.MIN_VALUE keeps indexOfMax from
                        // choosing it again.
                        remaining[j] = Integer.MIN_VALUE;
                        break;
                    }
                }

                // The remaining slots follow by descending weight, with ties taken lowest index
                // first. For weights [3, 1, 2] with slot 1 drawn, order becomes [1, 0, 2].
                for (i = 1; i < weights.length; ++i) {
                    newOrder[i] = indexOfMax(remaining);
                    remaining[newOrder[i]] = Integer.MIN_VALUE;
                }

                order = newOrder;

                RecordStore advertStore= new RecordStore("tqp_adv", (byte) 0);

                for (i = 0; i < order.length; ++i) {
                    byte[] data;
                    // Source indices from advertCount up are not stored in tqp_adv; they are the
                    // host's link or message.
                    if (order[i] >= advertCount) {
                        Hashtable item = new Hashtable();

                        // The last slot is the message when there is one, matching its position as
                        // the last weight appended.
                        if (host.getMessageText() != null && order[i] == order.length - 1) {
                            item.put("text", host.getMessageText());
                            item.put("type", String.valueOf(1));
                            if (host.getMessageWeight() != null) {
                                item.put("weight", host.getMessageWeight());
                            }
                        } else {
                            item.put("text", host.getLinkText());
                            item.put("url", host.getLinkUrl());
                            item.put("type", String.valueOf(2));
                            if (host.getLinkWeight() != null) {
                                item.put("weight", host.getLinkWeight());
                            }
                        }

                        // The built-in item is staged as the only item so that createEntry(0) can
                        // build it. This replaces whatever was staged for the previous slot.
                        items = new Hashtable[]{item};
                        imageUrls = null;
                        entries[i] = createEntry(0);
                    } else if ((data = advertStore.readBytes(order[i] + 1)) != null && data.length > 0) {
                        try {
                            ByteArrayInputStream stream = new ByteArrayInputStream(data);
                            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                            XmlReader xmlReader = new XmlReader(reader);
                            XmlToken token;

                            String rootTag;

                            while ((token = xmlReader.next()).getType() != 8) {
                                if ((rootTag = token.getName()) != null && token.getType() != 16 && rootTag.equals("games")) {
                                    // parseItems resets the staging for this document, and only
                                    // its first item becomes the entry.
                                    parseItems(xmlReader, rootTag);
                                }
                            }

                            reader.close();

                            // On a parse failure or an empty document the slot stays null.
                            // getEntry later retries it through createEntry.
                            if (items != null && items[0] != null) {
                                entries[i] = createEntry(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Staging is dropped once every slot has been built, so the entries hold
                // everything that is needed.
                releaseCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an index past the end or when nothing is loaded. A null slot is rebuilt
     * from order[index] against the current staging, and createEntry returns null if the staging
     * has been released.
     */
    final NewsItem getEntry(int index) {
        if (entries == null || entries.length == 0 || index >= entries.length) {
            return null;
        }

        if (entries[index] == null) {
            entries[index] = createEntry(order[index]);
        }

        return entries[index];
    }

    /**
     * Reads record 1 of tqp_set. When its news document yields items, entries and order are
     * rebuilt with order[i] = i. When the record is missing or empty both are set to null. A
     * record that parses to no items leaves the previous entries in place.
     */
    final void loadNews() {
        RecordStore store = new RecordStore("tqp_set", (byte) 0);

        byte[] data;

        if ((data = store.readBytes(1)) != null && data.length > 0) {
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                XmlReader xmlReader = new XmlReader(reader);
                XmlToken token;
                String rootTag;

                while ((token = xmlReader.next()).getType() != 8) {
                    if ((rootTag = token.getName()) != null && token.getType() != 16 && rootTag.equals("news")) {
                        parseItems(xmlReader, rootTag);
                    }
                }

                reader.close();

                if (items != null && items[0] != null) {
                    entries = new NewsItem[items.length];
                    order = new int[items.length];

                    for (int i = 0; i < items.length; ++i) {
                        entries[i] = createEntry(i);
                        order[i] = i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            entries = null;
            order = null;
        }

        // releaseCache runs on every path, so buildNewsXml returns "" right after this.
        releaseCache();
    }

    /**
     * Builds a NewsItem from staged item index, picking each language array slot by the host's
     * current language index. Returns null when the index is past the staged items or nothing is
     * staged.
     */
    private NewsItem createEntry(int index) {
        if (items == null || items[0] == null || index >= items.length) {
            return null;
        }

        int langIndex = host.getLanguageIndex(host.getLanguage());
        String title = null;
        String text = null;
        Image image = null;
        String date = null;
        String url = null;
        String urlText = null;

        int type = 0;
        Object typeObj;
        // The type string is parsed here, so a type that is not an integer throws
        // NumberFormatException to the caller. Types 1 and 2 are the message and link items that
        // loadAll builds, and they switch to the fixed table index below.
        if ((typeObj = items[index].get("type")) != null && ((type = Integer.parseInt((String) typeObj)) == 2 || type == 1)) {
            // Built-in adverts are indexed by this fixed language table.
            String lang = host.getLanguage();
            int matchedIndex = -1;

            String[] supportedLangs = new String[]{" ", "en", "de", "it",
                    "es", "ar", "fr", "nl", "pt", "vi", "id", "ms",
                    "th", "ru", "pl", "tr"};
            for (int i = 0; i < supportedLangs.length; ++i) {
                if (supportedLangs[i].equals(lang)) {
                    matchedIndex = i;
                }
            }

            // For these types a language found in the table gives its position, for example "de"
            // gives 2, and a language not in the table gives -1.
            langIndex = matchedIndex;
        }

        if (items[index].get("title") != null) {
            title = ((String[]) items[index].get("title"))[langIndex];
        }

        if (items[index].get("text") != null) {
            text = ((String[]) items[index].get("text"))[langIndex];
        }

        // An image is loaded through ImageLoader only for a non-empty URL, each time an entry is
        // created.
        if (imageUrls != null && imageUrls[index] != null && imageUrls[index].length() > 0) {
            image = ImageLoader.loadImage(imageUrls[index]);
        }

        if (items[index].get("date") != null) {
            date = (String) items[index].get("date");
        }

        if (items[index].get("url") != null) {
            url = (String) items[index].get("url");
            // urltext is read only when a url exists, since it labels that url.
            if (items[index].get("urltext") != null) {
                urlText = ((String[]) items[index].get("urltext"))[langIndex];
            }
        }

        return new NewsItem(title, text, image, date, url, urlText, type);
    }

    /**
     * Parses record 2 of tqp_set only when no rankings are held, then builds one Leaderboard per
     * table using the current language. A missing record or a parse error returns null.
     */
    final Leaderboard[] getRankings() {
        if (rankings == null || rankings.isEmpty()) {
            RecordStore store = new RecordStore("tqp_set", (byte) 0);
            byte[] data;

            if ((data = store.readBytes(2)) == null) {
                return null;
            }

            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
                XmlReader xmlReader = new XmlReader(isr);
                parseRankings(xmlReader);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        Leaderboard[] result = new Leaderboard[rankings.size()];

        for (int i = 0; i < result.length; ++i) {
            Hashtable ranking = (Hashtable) rankings.elementAt(i);

            int langIndex = host.getLanguageIndex(host.getLanguage());
            String urlText = null;
            String url;

            // The link text is taken only when there is a non-empty url and a urltext array;
            // otherwise it stays null.
            if ((url = (String) ranking.get("url")) != null && url.length() > 0 && ranking.get("urltext") != null) {
                urlText = ((String[]) ranking.get("urltext"))[langIndex];
            }

            // As in buildRankingXml, size defaults to 10, and a size that is not an integer throws
            // NumberFormatException here.
            int size = 10;

            if (ranking.get("size") != null) {
                size = Integer.parseInt((String) ranking.get("size"));
            }

            Vector table = (Vector) ranking.get("table");
            // ranks receives the rank strings of the results, in table order.
            String[] ranks = new String[table.size()];
            String[] names = new String[table.size()];
            String[] scores = new String[table.size()];

            for (int j = 0; j < table.size(); ++j) {
                Hashtable entry = (Hashtable) table.elementAt(j);
                ranks[j] = (String) entry.get("rank");
                names[j] = (String) entry.get("name");
                scores[j] = (String) entry.get("result");
            }

            // The title array must exist for each table, since its slot is read without a check.
            result[i] = new Leaderboard(((String[]) ranking.get("title"))[langIndex], size, ranks, names, scores, url, urlText);
        }

        // Dropping the parsed tables makes the next call read the record again, and makes
        // buildRankingXml return "" until rankings are parsed again.
        rankings.removeAllElements();
        rankings = null;

        return result;
    }

    /**
     * Rewrites tqp_adv from the staged items, storing only type "0" items. Their weights,
     * defaulting to 1, are joined with ';' into record 0. The games document of the n-th stored
     * item goes into record n, the layout loadAll reads.
     */
    final void save() {
        RecordStore store;
        // Existing records are cleared before anything is written, so with nothing staged the
        // store ends up empty.
        if ((store = new RecordStore("tqp_adv", (byte) 0)).hasRecords()) {
            store.clear();
        }

        // Works only on items staged by a parseItems call since the last releaseCache. loadAll and
        // loadNews both release them.
        if (items != null && items.length > 0) {
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < items.length; ++i) {
                String type;
                if ((type = (String) items[i].get("type")) != null && type.equals(String.valueOf(0))) {
                    if (items[i].containsKey("weight")) {
                        // The weight is written as the stored string. Items of weights "3" and
                        // none give "3;1;".
                        buffer.append(items[i].get("weight").toString()).append(";");
                    } else {
                        buffer.append("1;");
                    }
                }
            }

            store.writeString(buffer.toString(), 0);

            int advert = 0;
            for (int i = 0; i < items.length; ++i) {
                String type;
                if ((type = (String) items[i].get("type")) != null && type.equals(String.valueOf(0))) {
                    String xml;
                    if (items != null && i < items.length) {
                        StringBuffer gamesBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><games>");
                        gamesBuffer.append(buildItemXml(imageUrls[i], items[i]));
                        gamesBuffer.append("</games>");
                        gamesBuffer.append("</update>");
                        xml = gamesBuffer.toString();
                    } else {
                        xml = "";
                    }
                    // advert counts only saved items, so records stay contiguous. Items typed 0,
                    // 2, 0 go to records 1 and 2, matching the weight list.
                    store.writeString(xml, ++advert);
                }
            }
        }
    }

    /**
     * Drops the staged items and image URLs and asks for garbage collection. Entries and rankings
     * are not touched.
     */
    final void releaseCache() {
        items = null;
        imageUrls = null;
        System.gc();
    }
}
