/*
 * Builds three lookup tables, one each for FileType, SortOrder and MediaCategory, that turn a
 * constant into a small case number counted from 1. A slot that no listed constant claims keeps 0.
 * All filling happens once, in the static initializer, the first time the class is used, and
 * nothing in this class writes the arrays again. Each assignment has its own try block, so a
 * constant missing from the enum loaded at runtime leaves only its own slot at zero while the
 * others still fill.
 */
package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.MediaCategory;
import com.beltevia.mobilelite.storage.SortOrder;

final class EnumSwitchMaps2 {
    /**
     * Indexed by FileType ordinal: for example, the slot at PDF's ordinal holds 7 and Excel's
     * holds 11, and any FileType not named below reads back 0.
     */
    static final int[] fileTypeOrdinals = new int[FileType.values().length];
    static final int[] sortOrderOrdinals;
    static final int[] categoryOrdinals;

    static {
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.Audio.ordinal()] = 1;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.Audio_Ex.ordinal()] = 2;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.Picture.ordinal()] = 3;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.Picture_Ex.ordinal()] = 4;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.Video.ordinal()] = 5;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.Video_Ex.ordinal()] = 6;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.PDF.ordinal()] = 7;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.Zip.ordinal()] = 8;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.Word.ordinal()] = 9;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.PowerPoint.ordinal()] = 10;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.fileTypeOrdinals[FileType.Excel.ordinal()] = 11;
        } catch (final NoSuchFieldError ex) {
        }
        // The array is sized by the number of SortOrder values but indexed by each constant's
        // value minus one, so a constant whose value is 1 fills slot 0. Only NoSuchFieldError is
        // caught in these blocks.
        sortOrderOrdinals = new int[SortOrder.values().length];
        try {
            EnumSwitchMaps2.sortOrderOrdinals[SortOrder.NAME - 1] = 1;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.sortOrderOrdinals[SortOrder.DATE - 1] = 2;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.sortOrderOrdinals[SortOrder.SIZE - 1] = 3;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.sortOrderOrdinals[SortOrder.TYPE - 1] = 4;
        } catch (final NoSuchFieldError ex) {
        }
        // Only Photo, Video and Audio get numbers (1 to 3); any other MediaCategory, such as
        // Files, reads back 0.
        categoryOrdinals = new int[MediaCategory.values().length];
        try {
            EnumSwitchMaps2.categoryOrdinals[MediaCategory.Photo.ordinal()] = 1;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.categoryOrdinals[MediaCategory.Video.ordinal()] = 2;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            EnumSwitchMaps2.categoryOrdinals[MediaCategory.Audio.ordinal()] = 3;
        } catch (final NoSuchFieldError ex) {
        }
    }
}
