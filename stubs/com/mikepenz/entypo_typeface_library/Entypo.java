// Stand-in for the Entypo typeface of Iconics (com.mikepenz:entypo-typeface), not served here.
// Its two icons are the single angle quotes of a DejaVu Sans ExtraLight copy in assets.
package com.mikepenz.entypo_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Entypo implements ITypeface {
    private static final String TTF_FILE = "fonts/entypo-stand-in.ttf";

    private static final Entypo INSTANCE = new Entypo();
    private static Typeface mTypeface;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> chars = new HashMap<>();
        for (Icon icon : Icon.values()) {
            chars.put(icon.name(), icon.character);
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return "ent";
    }

    @Override
    public String getFontName() {
        return "Entypo";
    }

    @Override
    public String getVersion() {
        // A fixed text, where the library returns its font's version number.
        return "stand-in";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        return new ArrayList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "DejaVu fonts";
    }

    @Override
    public String getUrl() {
        // Empty, where the library gives the font's web address.
        return "";
    }

    @Override
    public String getDescription() {
        return "Chevrons drawn from a DejaVu Sans ExtraLight copy";
    }

    @Override
    public String getLicense() {
        return "DejaVu Fonts License";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return mTypeface;
    }

    public enum Icon implements IIcon {
        ent_chevron_thin_left('\u2039'),
        ent_chevron_thin_right('\u203A');

        char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public ITypeface getTypeface() {
            return INSTANCE;
        }
    }
}
