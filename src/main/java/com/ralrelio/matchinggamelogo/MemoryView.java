/*
 * Draws a memory-matching board of logo tiles and turns touches into moves on the shared game
 * state. init must come first: it reads the chosen category's resource array, keeps or builds the
 * shuffled index list in GameState, picks one distinct logo per pair with addPhotos and sizes the
 * bitmap arrays. onSizeChanged then computes the pixel layout and builds every bitmap at that tile
 * size: a tinted back for each cell, a blank tile and the white-backed logos. onDraw paints each
 * cell from game.displayedBoard. onTouchEvent maps a touch to a cell and passes it to the game;
 * when a pair is showing, a timer later resolves it on the UI thread and either moves to the next
 * player or finishes the game.
 */
package com.ralrelio.matchinggamelogo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.medio.catchexception.CatchException;
import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryView extends View {
    /**
     * Logo images indexed by tile number, so a cell value n draws photoBitmaps[n]. The array is
     * sized in init to the pair count and filled in loadPhotos once the tile size is known.
     */
    private Bitmap[] photoBitmaps; //Memory board tiles

    /**
     * One tinted back image per cell, stored row by row at index y * width + x. init sizes it to
     * twice the pair count, which is one slot per cell on a board with an even number of cells.
     */
    private Bitmap[] unknownTileBitmaps; // Memory board back tiles

    /**
     * Pixel geometry of the board. It stays null until onSizeChanged runs, and both onDraw and
     * onTouchEvent read it.
     */
    private BoardLayout layout; // Board layout

    /**
     * Drawn for matched cells (value -2). It is rebuilt at the tile size on every size change.
     */
    private Bitmap blankTileBitmap;

    /**
     * Decoded question image used as the source for every back tile. onSizeChanged later swaps it
     * for a tinted copy of itself.
     */
    private Bitmap questionBitmap;

    /**
     * Shared with the caller and set in init. The view reads and writes its game, category,
     * shuffle list, shuffle position, palette index and player count.
     */
    private GameState gameState;

    /**
     * Raw values of the current category's integer array. makeShuffle uses them only to decide
     * which positions enter the shuffle list (positions whose value is non-zero). Those positions
     * are then used as indexes into logoFiles.
     */
    private ArrayList<Integer> categoryResIds = new ArrayList<>();

    //set random specific palette
    String[] yellowPalette = {
            "#FDE992", "#FDE992", "#FDE992", "#FDE992", "#FDE992", "#FDE992", "#FDE992",
            "#FEDA6D", "#FEDA6D", "#FEDA6D", "#FEDA6D", "#FEDA6D", "#FEDA6D", "#FEDA6D",
            "#FEC450", "#FEC450", "#FEC450", "#FEC450", "#FEC450", "#FEC450", "#FEC450",
            "#FBB016", "#FBB016", "#FBB016", "#FBB016", "#FBB016", "#FBB016", "#FBB016",
            "#F68F2B", "#F68F2B", "#F68F2B", "#F68F2B", "#F68F2B", "#F68F2B", "#F68F2B",
            "#F3733A", "#F3733A", "#F3733A", "#F3733A", "#F3733A", "#F3733A", "#F3733A",
            "#F0564A", "#F0564A", "#F0564A", "#F0564A", "#F0564A", "#F0564A", "#F0564A",
            "#ED2055", "#ED2055", "#ED2055", "#ED2055", "#ED2055", "#ED2055", "#ED2055",
            "#EB507F", "#EB507F", "#EB507F", "#EB507F", "#EB507F", "#EB507F", "#EB507F",
            "#E589A8", "#E589A8", "#E589A8", "#E589A8", "#E589A8", "#E589A8", "#E589A8"
    };

    /**
     * Like every palette here, this holds 70 colour strings, read as 10 rows of 7 by
     * loadNextUnknownBitmaps. In portrait, board row r takes its back colours from entries 7r
     * onward.
     */
    String[] bluePalette = {
            "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9", "#1D9ED9",
            "#23BAED", "#23BAED", "#23BAED", "#23BAED", "#23BAED", "#23BAED", "#23BAED",
            "#60C5F0", "#60C5F0", "#60C5F0", "#60C5F0", "#60C5F0", "#60C5F0", "#60C5F0",
            "#A3D8F5", "#A3D8F5", "#A3D8F5", "#A3D8F5", "#A3D8F5", "#A3D8F5", "#A3D8F5",
            "#BCE2F8", "#BCE2F8", "#BCE2F8", "#BCE2F8", "#BCE2F8", "#BCE2F8", "#BCE2F8",
            "#A3D8F5", "#A3D8F5", "#A3D8F5", "#A3D8F5", "#A3D8F5", "#A3D8F5", "#A3D8F5",
            "#60C5F0", "#60C5F0", "#60C5F0", "#60C5F0", "#60C5F0", "#60C5F0", "#60C5F0",
            "#23BAED", "#23BAED", "#23BAED", "#23BAED", "#23BAED", "#23BAED", "#23BAED",
            "#1BAFE5", "#1BAFE5", "#1BAFE5", "#1BAFE5", "#1BAFE5", "#1BAFE5", "#1BAFE5"
    };

    String[] greenPalette = {
            "#47c642", "#54c642", "#62c641", "#72c641", "#83c640", "#93c63f", "#a2c63e",
            "#54c642", "#62c641", "#72c641", "#83c640", "#93c63f", "#a2c63e", "#c8aa39",
            "#62c641", "#72c641", "#83c640", "#93c63f", "#a2c63e", "#c8aa39", "#d99136",
            "#72c641", "#83c640", "#93c63f", "#a2c63e", "#c8aa39", "#d99136", "#e77733",
            "#83c640", "#93c63f", "#a2c63e", "#c8aa39", "#d99136", "#e77733", "#f46030",
            "#93c63f", "#a2c63e", "#c8aa39", "#d99136", "#e77733", "#f46030", "#fa542f",
            "#a2c63e", "#c8aa39", "#d99136", "#e77733", "#f46030", "#fa542f", "#fe4d2e",
            "#c8aa39", "#d99136", "#e77733", "#f46030", "#fa542f", "#fe4d2e", "#ff4c2e",
            "#d99136", "#e77733", "#f46030", "#fa542f", "#fe4d2e", "#ff4c2e", "#ff4c2e",
            "#e77733", "#f46030", "#fa542f", "#fe4d2e", "#ff4c2e", "#ff4c2e", "#ff4c2e"
    };

    String[] yellowOrangePalette = {
            "#ffc44e", "#fdb012", "#f78f2c", "#f4733a", "#f0564a", "#ef1e55", "#ef3567",
            "#fdb012", "#f78f2c", "#f4733a", "#f0564a", "#ef1e55", "#ef3567", "#ef4f7d",
            "#f78f2c", "#f4733a", "#f0564a", "#ef1e55", "#ef3567", "#ef4f7d", "#f27094",
            "#f4733a", "#f0564a", "#ef1e55", "#ef3567", "#ef4f7d", "#f27094", "#e58aa9",
            "#f0564a", "#ef1e55", "#ef3567", "#ef4f7d", "#f27094", "#e78aa9", "#d3a1bc",
            "#ef1e55", "#ef3567", "#ef4f7d", "#f27094", "#e58aa9", "#d3a1bc", "#bb97b3",
            "#ef3567", "#ef4f7d", "#f27094", "#e58aa9", "#d3a1bc", "#bb97b3", "#9b93a0",
            "#ef4f7d", "#f27094", "#e58aa9", "#d3a1bc", "#bb97b3", "#9b93a0", "#728589",
            "#f27094", "#e58aa9", "#d3a1bc", "#bb97b3", "#9b93a0", "#728589", "#466f71",
            "#e58aa9", "#d3a1bc", "#bb97b3", "#9b93a0", "#728589", "#466f71", "#436b6a"
    };

    String[] redPalette = {
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565",
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565",
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565",
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565",
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565",
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565",
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565",
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565",
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565",
            "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565", "#da4453", "#ed5565"
    };

    String[] lightBluePalette = {
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9",
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9",
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9",
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9",
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9",
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9",
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9",
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9",
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9",
            "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9", "#3bafda", "#4fc1e9"
    };

    String[] brownPalette = {
            "#602f15", "#5a3815", "#564217", "#4f451a", "#413d18", "#2e2f12", "#1a1e09",
            "#793d1a", "#79501e", "#735c21", "#695e20", "#585422", "#3c4014", "#232b0e",
            "#985220", "#9b6b25", "#987d2a", "#8a7c2a", "#726f29", "#4c5418", "#2e3916",
            "#b66726", "#bf892d", "#bea134", "#ae9f32", "#8c8b2f", "#5e6a1f", "#3a4d20",
            "#d28132", "#d8a33b", "#d8bd47", "#cbbd40", "#a6a834", "#697d23", "#4b682d",
            "#e49a46", "#e8bc55", "#e6cf5b", "#dbd057", "#b6c03c", "#738e2a", "#5b8439",
            "#f1b360", "#f2cf70", "#efdd73", "#e5de71", "#c0cf4a", "#7fa335", "#669c45",
            "#f6c471", "#f6df8c", "#f5e88d", "#e9e682", "#c5d95a", "#8bb547", "#6eae52",
            "#f8cf81", "#f9e79e", "#f7ee9e", "#eaeb8e", "#c6dd69", "#97c45d", "#76bb62",
            "#f8d689", "#faeca8", "#f8f2a9", "#eaee97", "#bbd867", "#a4d477", "#81c577"
    };

    String[] darkBluePalette = {
            "#086289", "#12628F", "#104B78", "#1A4275", "#22366D", "#333470", "#322158",
            "#0A6C9A", "#166595", "#114979", "#214A85", "#293A79", "#393678", "#3A215E",
            "#1275A6", "#1A679A", "#104577", "#264A87", "#364489", "#3C3478", "#48256C",
            "#1C7CAC", "#196396", "#12457B", "#2C4C8A", "#3D468C", "#403378", "#542976",
            "#1E7AAB", "#1C6094", "#204F87", "#2C4687", "#44488B", "#433076", "#612D80",
            "#1E72A2", "#1D598A", "#2B5896", "#2D4285", "#4E4D90", "#422871", "#713689",
            "#1D6A99", "#154978", "#2C5593", "#37478B", "#504A8D", "#4C2C76", "#753488",
            "#1E6392", "#124071", "#2D4D87", "#434E92", "#443A7C", "#5A327F", "#7D348A",
            "#1A5886", "#174071", "#2C4681", "#3E4484", "#46377A", "#5B2D7B", "#893891",
            "#164A73", "#22487A", "#253A72", "#42447F", "#3C2968", "#612F7B", "#863087"
    };

    String[] beigePalette = {
            "#FDFA8D", "#F9F28D", "#F2E88C", "#ECDD8C", "#E5D18C", "#DDC48B", "#D5B78B",
            "#F5EC8C", "#EEE38C", "#E8D68B", "#E0CA8C", "#D8BC8B", "#D0AD8B", "#C79F8A",
            "#EADB8C", "#E3CE8C", "#DBC08B", "#D3B38B", "#CAA48B", "#C2958A", "#B98689",
            "#DEC58B", "#D5B88B", "#CDA98B", "#C49B8A", "#BC8B89", "#B37C8A", "#AA6F89",
            "#D0AE8B", "#C8A08A", "#BF918A", "#B7828A", "#AE7389", "#A66688", "#9E5988",
            "#C2978A", "#BA888A", "#B17989", "#A96B89", "#A15E88", "#9A5288", "#924787",
            "#B47E8A", "#AC7089", "#A36289", "#9C5588", "#954A88", "#8F4087", "#8A3787",
            "#A66889", "#9F5B88", "#984E88", "#914387", "#8C3A87", "#883287", "#863087",
            "#9A5288", "#934788", "#8E3D87", "#893487", "#863087", "#863087", "#863087",
            "#904087", "#8A3787", "#863087", "#863087", "#863087", "#863087", "#863087"
    };

    String[] tealGreenPalette = {
            "#5FB767", "#1CB36A", "#ADD036", "#00A66D", "#AFD136", "#AFD136", "#A8C933",
            "#009365", "#00A3AA", "#63BD68", "#ADD036", "#A3BD2D", "#AFD136", "#C9D52B",
            "#009365", "#00B16B", "#00A66D", "#ADD036", "#A5CD39", "#00A66D", "#C9D52B",
            "#8AA83F", "#00A3AA", "#00B16B", "#4CB648", "#AFD136", "#8AA83F", "#4CB648",
            "#009668", "#ADD036", "#63BD68", "#ADD036", "#00B16B", "#AFD136", "#CFDC27",
            "#8AA83F", "#008688", "#00B16B", "#007A93", "#63BD68", "#A3BD2D", "#80B23A",
            "#009668", "#00B16B", "#C9D52B", "#AFD136", "#A3BD2D", "#00B16B", "#E9E511",
            "#00B16B", "#4BA3DA", "#009668", "#8AA83F", "#CFDC27", "#80B23A", "#A9C338",
            "#00A66D", "#C9D52B", "#8AA83F", "#C9D52B", "#03943F", "#C9D52B", "#54B848",
            "#00B16B", "#00A3AA", "#009365", "#03943F", "#A8C933", "#C9D52B", "#54B848"
    };

    String[] orangeYellowPalette = {
            "#EAA122", "#AB9C36", "#F48120", "#FBAE17", "#F48120", "#D65B29", "#CB3727",
            "#FBB216", "#FBB216", "#D65B29", "#F48120", "#A57436", "#F1AF1D", "#D65B29",
            "#CD872D", "#D65B29", "#F48120", "#F16622", "#CB6828", "#B67732", "#F48120",
            "#B67732", "#ECD515", "#AB9C36", "#F1AF1D", "#F47F20", "#D65B29", "#CB3727",
            "#E8A91B", "#F48120", "#FBAE17", "#CD872D", "#F1AF1D", "#ECD515", "#982D1F",
            "#F6EB0F", "#EAA122", "#F48120", "#F48120", "#A57436", "#F48120", "#B67732",
            "#F48120", "#F7CE7C", "#F1AF1D", "#F1AF1D", "#F1AF1D", "#F16622", "#F16622",
            "#E9E511", "#F1AF1D", "#F7CE7C", "#F48120", "#F7CE7C", "#F1AF1D", "#CB3727",
            "#FBAE17", "#F7CE7C", "#F1AF1D", "#F48120", "#F16622", "#F48120", "#B67732",
            "#FBAE17", "#ECD515", "#F48120", "#F1AF1D", "#F48120", "#F1AF1D", "#982D1F"
    };

    String[] limePalette = {
            "#DCE775", "#FFF176", "#FFD54F", "#FFD54F", "#FFB74D", "#FF8A65", "#FF8A65",
            "#DCE775", "#FFF176", "#FFD54F", "#FFD54F", "#FFB74D", "#FF8A65", "#FF8A65",
            "#D4E157", "#FFEF60", "#FFCA28", "#FFCA28", "#ffa726", "#FF7043", "#FF7043",
            "#CDDC39", "#FFEB3B", "#FFC107", "#FFC107", "#FF9800", "#FF5722", "#FF5722",
            "#C0CA33", "#FDD835", "#FFB300", "#FFB300", "#FB8C00", "#F4511E", "#F4511E",
            "#C0CA33", "#FDD835", "#FFB300", "#FFB300", "#FB8C00", "#F4511E", "#F4511E",
            "#AFB42B", "#FBC02D", "#FFA000", "#FFA000", "#F57C00", "#E64A19", "#E64A19",
            "#9E9D24", "#F9A825", "#FF8F00", "#FF8F00", "#EF6C00", "#D84315", "#D84315",
            "#A1A125", "#F9AC26", "#FF9200", "#FF9200", "#F06F00", "#DB4416", "#DB4416",
            "#827717", "#F68726", "#FF6F00", "#FF6F00", "#e65100", "#BF360C", "#BF360C"
    };

    String[] redMagentaPalette = {
            "#FE6601", "#FD5605", "#FC480B", "#FD3913", "#F82F1F", "#F6282A", "#F12035",
            "#FE4D07", "#FD3E11", "#F92E1D", "#F4212A", "#EC183E", "#E6124C", "#DA0D5A",
            "#FB3413", "#F72526", "#EF1839", "#E50F4F", "#D60964", "#C60673", "#B60682",
            "#F61E29", "#EE123E", "#DF0A5C", "#CB0672", "#B40586", "#9E0697", "#8708A0",
            "#ED1141", "#DD095D", "#C5047B", "#A80592", "#8908A1", "#6D0FAE", "#5519B7",
            "#E0085D", "#C6037B", "#A20395", "#8109A9", "#5E14B3", "#4421BB", "#2F32BD",
            "#cd0170", "#AB0293", "#8208A9", "#5815B3", "#3A26BD", "#223BBC", "#1553BA",
            "#B4028E", "#8F04A5", "#6110B5", "#3B22BC", "#203BBC", "#1059B8", "#0D73A4",
            "#9D029C", "#710AAF", "#451BBB", "#2336C0", "#1256BB", "#0E78AA", "#179991",
            "#8905A9", "#5B12B9", "#3128BF", "#1748BE", "#0D6CAE", "#119099", "#26B074"
    };

    String[] purplePalette = {
            "#1959B1", "#2347B5", "#3633B6", "#5621B1", "#7F109B", "#AD0C80", "#D1165A",
            "#1A8398", "#1B6CA4", "#2453AF", "#3A33B4", "#631CAA", "#910E90", "#C3126A",
            "#36A779", "#298D8B", "#256CA0", "#3146AF", "#5426AD", "#821298", "#B61074",
            "#5DB858", "#479C73", "#357990", "#3650A7", "#522BAC", "#7F159D", "#B31079",
            "#8AB541", "#6D9A63", "#4F7285", "#4A4CA1", "#5E2AA6", "#871495", "#c01466",
            "#B4A234", "#918257", "#74607B", "#693E97", "#7A2398", "#9B1586", "#C61762",
            "#D08B2E", "#B4684E", "#9B496D", "#912E81", "#9E1B81", "#BA186D", "#D5224A",
            "#E37E26", "#D05840", "#C03B58", "#BB2763", "#C5215E", "#D5274C", "#E73533",
            "#F18018", "#E95D28", "#E0433A", "#DC373E", "#E23539", "#EA3F2B", "#F4551D",
            "#F9950C", "#F67615", "#F2621C", "#F2571F", "#F3591D", "#F76414", "#FB780C"
    };

    String[] greenBluePalette = {
            "#4FD042", "#81DE1C", "#B4E307", "#D9DD02", "#F0CD01", "#F7B602", "#FBA007",
            "#3AC754", "#68D82C", "#99E310", "#BFDF02", "#E0DC00", "#EFD101", "#F7C200",
            "#28BB6A", "#4CCF43", "#75DE21", "#9FE10B", "#C1E404", "#D9E100", "#E6DC01",
            "#16AB85", "#30C25F", "#52D33B", "#75DB1F", "#98E30D", "#B2E405", "#C5E603",
            "#0998A0", "#18B081", "#2FC460", "#4CD03E", "#68D925", "#82E016", "#94E30C",
            "#0482B4", "#0B9B9C", "#17B082", "#29BF66", "#3CCB4B", "#51D237", "#63DA2A",
            "#0367BF", "#0280B2", "#0898A1", "#11AA8C", "#1CB676", "#27C161", "#35C951",
            "#084AC4", "#0263C1", "#0179B5", "#048FAE", "#099D9F", "#0FA98D", "#16B380",
            "#1232C3", "#0946C3", "#0359C0", "#006FC0", "#0281B8", "#028CB1", "#0598A8",
            "#201EC1", "#132DC2", "#093DC4", "#0550C5", "#0260C4", "#016EC3", "#0078BD"
    };

    String[] goldPalette = {
            "#FE8D03", "#FEAE01", "#FDCD00", "#FAE301", "#F1F000", "#DEF300", "#BFF001",
            "#FD7C05", "#FEA000", "#FDC300", "#F6D700", "#F3ED01", "#E4F302", "#C5F000",
            "#FC6C0B", "#FD9301", "#FEBA01", "#FBD601", "#F4E901", "#E4F200", "#CAF100",
            "#FA5F0F", "#FE8804", "#FDB200", "#FBD100", "#F5E700", "#E7F001", "#CAF100",
            "#FC5A12", "#FE8503", "#FEAE01", "#FCCF00", "#F4E601", "#E5F000", "#C8F101",
            "#F85915", "#FD8304", "#FDAD00", "#FCCF00", "#F3E500", "#E2EF01", "#C3F001",
            "#F45A12", "#FD8604", "#FDB200", "#FBD100", "#F2E701", "#DDF001", "#BDEE00",
            "#FB6411", "#FE9003", "#FEBA01", "#FAD701", "#EEEA02", "#D7F000", "#B3EB02",
            "#FC750A", "#FF9E01", "#fbc000", "#F6DC01", "#E8EC01", "#CDEE01", "#A5E900",
            "#FC8A05", "#FDB002", "#FBCE01", "#F1E200", "#DCED00", "#BDEE00", "#93E403"
    };

    String[] orangeRedPalette = {
            "#FF9400", "#FF9000", "#FF9000", "#FF9000", "#FE9600", "#FF9A00", "#FFA300",
            "#FD7601", "#FF7101", "#FE7002", "#FE7203", "#FC7502", "#FD7B03", "#FE8301",
            "#FE5409", "#FD500C", "#F84C0E", "#F84C0E", "#FD500E", "#FD550E", "#FE6009",
            "#FB351B", "#F82F25", "#F12C26", "#F12B28", "#F52E27", "#F73323", "#F93C1E",
            "#EB1940", "#E61647", "#E1144D", "#E3134F", "#E1164E", "#E41B49", "#E9213E",
            "#D20967", "#C80770", "#C10776", "#BD0977", "#BF0977", "#C30A6F", "#CC0E66",
            "#AB058B", "#9A0795", "#8E099A", "#8A0A9B", "#8A0A9B", "#930895", "#A3098D",
            "#760CAA", "#6514AF", "#5A19B3", "#541CB5", "#561BB3", "#5F19B0", "#6D13A9",
            "#4720BB", "#362CC0", "#2D35BA", "#293CBC", "#293DBA", "#3135BA", "#3E2DB9",
            "#253CBC", "#194DBA", "#155CB4", "#1365AF", "#1666AF", "#195DB0", "#224DB5"
    };

    String[] materialPalette = {
            "#E57373", "#F06292", "#EA6398", "#BA68C8", "#9575CD", "#9575CD", "#7986CB",
            "#E57373", "#F06292", "#EA6398", "#BA68C8", "#9575CD", "#9575CD", "#7986CB",
            "#EF5350", "#EC407A", "#E54181", "#AB47BC", "#7E57C2", "#7E57C2", "#5C6BC0",
            "#F44336", "#E91E63", "#E11F6B", "#9C27B0", "#673AB7", "#673AB7", "#3F51B5",
            "#E53935", "#D81B60", "#D01C68", "#8E24AA", "#5E35B1", "#5E35B1", "#3949AB",
            "#E53935", "#d81b60", "#D01C68", "#8E24AA", "#5e35b1", "#6139b3", "#3949AB",
            "#D32F2F", "#C2185B", "#BB1962", "#7B1FA2", "#512DA8", "#512DA8", "#303F9F",
            "#C62828", "#AD1457", "#A6155E", "#6A1B9A", "#4527A0", "#4527A0", "#283593",
            "#C62828", "#AD1457", "#A6155E", "#6A1B9A", "#4527A0", "#4527A0", "#283593",
            "#B71C1C", "#880E4F", "#820F55", "#4A148C", "#311B92", "#311B92", "#1A237E"
    };

    String[] tealPalette = {
            "#06ABEF", "#06ABEF", "#06ABEF", "#06ABEF", "#06ABEF", "#06ABEF", "#06ABEF",
            "#15B0DE", "#15B0DE", "#15B0DE", "#15B0DE", "#15B0DE", "#15B0DE", "#15B0DE",
            "#29B6C7", "#29B6C7", "#29B6C7", "#29B6C7", "#29B6C7", "#29B6C7", "#29B6C7",
            "#3FBEAC", "#3FBEAC", "#3FBEAC", "#3FBEAC", "#3FBEAC", "#3FBEAC", "#3FBEAC",
            "#58C590", "#58C590", "#58C590", "#58C590", "#58C590", "#58C590", "#58C590",
            "#70CD73", "#70CD73", "#70CD73", "#70CD73", "#70CD73", "#70CD73", "#70CD73",
            "#88D557", "#88D557", "#88D557", "#88D557", "#88D557", "#88D557", "#88D557",
            "#9FDD3D", "#9FDD3D", "#9FDD3D", "#9FDD3D", "#9FDD3D", "#9FDD3D", "#9FDD3D",
            "#B3E325", "#B3E325", "#B3E325", "#B3E325", "#B3E325", "#B3E325", "#B3E325",
            "#C2E814", "#C2E814", "#C2E814", "#C2E814", "#C2E814", "#C2E814", "#C2E814"
    };

    String[] solidBlue = {
            "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6",
            "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6",
            "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6",
            "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6",
            "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6",
            "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6",
            "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6",
            "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6", "#00A9F6"
    };

    String[] solidPurple = {
            "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC",
            "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC",
            "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC",
            "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC",
            "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC",
            "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC",
            "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC",
            "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC", "#AB47BC"
    };

    String[] solidTeal = {
            "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688",
            "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688",
            "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688",
            "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688",
            "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688",
            "#009688", "#009688", "#009688", "#009688", "#009688", "#009688",
            "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688",
            "#009688", "#009688", "#009688", "#009688", "#009688", "#009688", "#009688"
    };

    String[] solidOrange = {
            "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043",
            "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043",
            "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043",
            "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043",
            "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043",
            "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043",
            "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043",
            "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043", "#FF7043"
    };

    String[] blueTealGradient = {
            "#1B86BA", "#226AC5", "#284ED0", "#2E34DA", "#321FE3", "#360FE9", "#360DEA",
            "#1799B2", "#1C81BC", "#2364C8", "#2948D2", "#2F30DC", "#331CE4", "#360DEA",
            "#13ACAB", "#1896B4", "#1D7CBE", "#245FC9", "#2A44D4", "#2F2DDD", "#3419E5",
            "#0FBEA4", "#14A8AC", "#1991B6", "#1F77C0", "#255ACB", "#2B40D6", "#3029DF",
            "#0BCE9D", "#0FBAA5", "#15A4AE", "#1A8DB7", "#2072C2", "#2656CD", "#2C3BD7",
            "#08DD97", "#0CCB9F", "#11B5A7", "#169FB0", "#1B88B9", "#216CC4", "#2750CF",
            "#05EB92", "#08DA99", "#0DC7A0", "#11B2A9", "#169BB2", "#1C84BB", "#2267C6",
            "#02F68D", "#05E893", "#09D79A", "#0DC3A2", "#12AEAA", "#1798B3", "#1D7FBD",
            "#00FF8A", "#02F48E", "#06E594", "#0AD49B", "#0EC0A3", "#13AAAC", "#1894B5",
            "#00FF8A", "#00FE8B", "#03F18F", "#07E295", "#0BD09D", "#0FBCA5", "#14A6AD"
    };

    String[] magentaPalette = {
            "#DB0786", "#DE099E", "#E10AB5", "#E30BCA", "#E50CDB", "#E70DE8", "#E70DEA",
            "#D80672", "#DB088A", "#DE09A3", "#E10AB9", "#E40BCD", "#E60CDE", "#E70DEA",
            "#D6055D", "#D90676", "#DC088F", "#DF09A7", "#E20ABD", "#E40BD0", "#E60CE0",
            "#D30449", "#D60561", "#D9077B", "#DC0893", "#DF09AB", "#E20BC0", "#E50CD3",
            "#D10337", "#D4044D", "#D70666", "#DA077F", "#DD0898", "#E00AAF", "#E30BC4",
            "#CF0226", "#D1033B", "#D40552", "#D7066B", "#DB0784", "#DE099C", "#E00AB3",
            "#CD0117", "#CF0229", "#D2033F", "#D50557", "#D8066F", "#DB0788", "#DE09A0",
            "#CB010A", "#CD0119", "#D0022D", "#D20443", "#D5055B", "#D80673", "#DC088C",
            "#CA0000", "#CB010C", "#CE021D", "#D00331", "#D30447", "#D6055F", "#D90778",
            "#CA0000", "#CA0002", "#CC010F", "#CE0220", "#D10335", "#D3044B", "#D60563"
    };

    String[] limeGreenPalette = {
            "#73DC0B", "#87E00C", "#9BE30C", "#ADE60C", "#BBE80D", "#C6EA0D", "#C8EA0D",
            "#61DA0B", "#76DD0B", "#8BE00C", "#9FE30C", "#B0E60C", "#BEE80D", "#C8EA0D",
            "#50D70B", "#65DA0B", "#7ADE0C", "#8FE10C", "#A2E40C", "#B2E60C", "#C0E90D",
            "#3FD40B", "#53D70B", "#69DB0B", "#7EDE0C", "#92E10C", "#A4E40C", "#B5E70D",
            "#2FD10A", "#42D50B", "#57D80B", "#6DDB0B", "#82DF0C", "#95E20C", "#A8E50C",
            "#20CF0A", "#32D20A", "#46D50B", "#5BD90B", "#71DC0B", "#85DF0C", "#99E20C",
            "#13CD0A", "#23D00A", "#36D30A", "#4AD60B", "#5FD90B", "#74DD0B", "#89E00C",
            "#08CB0A", "#16CD0A", "#27D00A", "#3AD30A", "#4ED60B", "#63DA0B", "#78DD0B",
            "#00CA09", "#0ACC0A", "#18CE0A", "#2AD10A", "#3DD40B", "#51D70B", "#66DA0B",
            "#00CA09", "#01CA09", "#0DCC0A", "#1CCE0A", "#2DD10A", "#40D40B", "#55D80B"
    };

    String[] solidGreen = {
            "#06CB0A", "#06CB0A", "#06CB0A", "#06CB0A", "#06CB0A", "#06CB0A", "#06CB0A", "#15CD0A", "#15CD0A", "#15CD0A", "#15CD0A", "#15CD0A", "#15CD0A", "#15CD0A",
            "#29D00A", "#29D00A", "#29D00A", "#29D00A", "#29D00A", "#29D00A", "#29D00A",
            "#3FD40B", "#3FD40B", "#3FD40B", "#3FD40B", "#3FD40B", "#3FD40B", "#3FD40B",
            "#58D80B", "#58D80B", "#58D80B", "#58D80B", "#58D80B", "#58D80B", "#58D80B",
            "#70DC0B", "#70DC0B", "#70DC0B", "#70DC0B", "#70DC0B", "#70DC0B", "#70DC0B",
            "#88E00C", "#88E00C", "#88E00C", "#88E00C", "#88E00C", "#88E00C", "#88E00C",
            "#9FE30C", "#9FE30C", "#9FE30C", "#9FE30C", "#9FE30C", "#9FE30C", "#9FE30C",
            "#B3E70C", "#B3E70C", "#B3E70C", "#B3E70C", "#B3E70C", "#B3E70C", "#B3E70C",
            "#C2E90D", "#C2E90D", "#C2E90D", "#C2E90D", "#C2E90D", "#C2E90D", "#C2E90D"
    };

    String[] solidGreenAlt = {
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09",
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09",
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09",
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09",
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09",
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09",
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09",
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09",
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09",
            "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09", "#00CA09"
    };

    String[] redOrangePalette = {
            "#F50760", "#F50760", "#F50760", "#F50760", "#F50760", "#F50760", "#F50760",
            "#F1185A", "#F1185A", "#F1185A", "#F1185A", "#F1185A", "#F1185A", "#F1185A",
            "#ED3051", "#ED3051", "#ED3051", "#ED3051", "#ED3051", "#ED3051", "#ED3051",
            "#E84A47", "#E84A47", "#E84A47", "#E84A47", "#E84A47", "#E84A47", "#E84A47",
            "#E2663D", "#E2663D", "#E2663D", "#E2663D", "#E2663D", "#E2663D", "#E2663D",
            "#DC8332", "#DC8332", "#DC8332", "#DC8332", "#DC8332", "#DC8332", "#DC8332",
            "#D7A028", "#D7A028", "#D7A028", "#D7A028", "#D7A028", "#D7A028", "#D7A028",
            "#D2BA1E", "#D2BA1E", "#D2BA1E", "#D2BA1E", "#D2BA1E", "#D2BA1E", "#D2BA1E",
            "#CDD116", "#CDD116", "#CDD116", "#CDD116", "#CDD116", "#CDD116", "#CDD116",
            "#CAE30F", "#CAE30F", "#CAE30F", "#CAE30F", "#CAE30F", "#CAE30F", "#CAE30F"
    };

    /** The chosen palette in the order the rows of tiles take it: in landscape a transposed copy. */
    String[] tilePalette = {
            "#E57373", "#F06292", "#EA6398", "#BA68C8", "#9575CD", "#9575CD", "#7986CB",
            "#E57373", "#F06292", "#EA6398", "#BA68C8", "#9575CD", "#9575CD", "#7986CB",
            "#EF5350", "#EC407A", "#E54181", "#AB47BC", "#7E57C2", "#7E57C2", "#5C6BC0",
            "#F44336", "#E91E63", "#E11F6B", "#9C27B0", "#673AB7", "#673AB7", "#3F51B5",
            "#E53935", "#D81B60", "#D01C68", "#8E24AA", "#5E35B1", "#5E35B1", "#3949AB",
            "#E53935", "#d81b60", "#D01C68", "#8E24AA", "#5e35b1", "#6139b3", "#3949AB",
            "#D32F2F", "#C2185B", "#BB1962", "#7B1FA2", "#512DA8", "#512DA8", "#303F9F",
            "#C62828", "#AD1457", "#A6155E", "#6A1B9A", "#4527A0", "#4527A0", "#283593",
            "#C62828", "#AD1457", "#A6155E", "#6A1B9A", "#4527A0", "#4527A0", "#283593",
            "#B71C1C", "#880E4F", "#820F55", "#4A148C", "#311B92", "#311B92", "#1A237E"
    };

    /**
     * Every palette registered in the constructor. gameState.randomColorArray is an index into
     * this list.
     */
    private ArrayList<String[]> colorPalettes = new ArrayList<>();

    /**
     * Runs the delayed pair-resolution tasks. The true argument makes it a daemon thread, so it
     * does not keep the process alive. Its tasks run off the UI thread, which is why each one
     * posts its work back to the view.
     */
    final Timer timeoutTimer = new Timer(true);

    /**
     * Must be the hosting MemoryActivity, because score, timer, player and win calls cast it to
     * that class. computeLayout also casts it to Activity.
     */
    private Context context;

    /**
     * Null until init supplies it. onTouchEvent calls it on every accepted click.
     */
    private SoundManager soundManager;

    /**
     * Next position to read in gameState.shuffleList. init seeds it from state.shufflePosition,
     * addPhotos advances it, and getShufflePosition reports it.
     */
    private int shuffleIndex=0;

    /**
     * Drawable ids chosen for the current board, with no duplicates and one per pair. The position
     * of an id in this list is the tile number that draws it.
     */
    List<Integer> photoResIds = new ArrayList<>();
    /**
     * File names kept in step with photoResIds, entry for entry.
     */
    List<String> photoNames = new ArrayList<>();


    /**
     * Drawable file names from the logos_files array. addPhotos resolves each name to a resource
     * id by name at run time.
     */
    private  ArrayList<String>  logoFiles;

    /**
     * Inflation constructor. It only registers the palettes and loads the file names, so gameState
     * and the bitmap arrays stay null until init runs. Drawing or a size change before init would
     * therefore fail.
     */
    public MemoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        soundManager = null;

        this.context = context;
        // Registration order fixes the meaning of each palette index. A randomColorArray value
        // saved earlier selects a different palette if this order changes.
        colorPalettes.add(yellowPalette);
        colorPalettes.add(bluePalette);
        colorPalettes.add(greenPalette);
        colorPalettes.add(yellowOrangePalette);
        colorPalettes.add(redPalette);
        colorPalettes.add(lightBluePalette);
        colorPalettes.add(brownPalette);
        colorPalettes.add(darkBluePalette);
        colorPalettes.add(beigePalette);
        colorPalettes.add(tealGreenPalette);
        colorPalettes.add(orangeYellowPalette);
        colorPalettes.add(limePalette);
        colorPalettes.add(redMagentaPalette);
        colorPalettes.add(purplePalette);
        colorPalettes.add(greenBluePalette);
        colorPalettes.add(goldPalette);
        colorPalettes.add(orangeRedPalette);
        colorPalettes.add(materialPalette);
        colorPalettes.add(tealPalette);
        colorPalettes.add(solidPurple);
        colorPalettes.add(redOrangePalette);
        colorPalettes.add(solidGreen);
        colorPalettes.add(solidGreenAlt);
        colorPalettes.add(solidBlue);
        colorPalettes.add(limeGreenPalette);
        colorPalettes.add(magentaPalette);
        colorPalettes.add(blueTealGradient);
        colorPalettes.add(solidOrange);
        colorPalettes.add(solidTeal);

        // The array is copied into a new ArrayList, so the list can be changed without touching
        // the resource-backed array.
        logoFiles = new ArrayList<> (Arrays.asList (getResources ()
                .getStringArray (R.array.logos_files)));
    }

    /**
     * Picks a uniform index from 0 to colorPalettes.size() - 1, which with 29 palettes means 0 to
     * 28. The index is stored in gameState rather than here, so a later init with keepColorScheme
     * set reuses the same palette.
     */
    private void randomizeColorScheme() {
        Random rand = new Random();
        gameState.randomColorArray = rand.nextInt(colorPalettes.size());
    }


    /**
     * Fits width x height square tiles into the view with equal gaps and centres the board.
     * Example with a 4 x 5 board in a 1080 x 1600 view: the padding is 2 * 5 = 10 across and 2 * 6
     * = 12 down. tileSize = min((1600-12)/5, (1080-10)/4) = min(317, 267) = 267. gap = min(265/6,
     * 12/5) = 2. The board is 1074 x 1343, and the offsets come to 3 and 128. Integer division
     * drops the remainders.
     */
    private BoardLayout computeLayout() {
        BoardLayout result = new BoardLayout();

        // Counts the gap slots around the columns: one before each column plus one after the last.
        // Two pixels are reserved per slot before the tile size is chosen.
        int horizontalSpaceCount = gameState.game.width + 1;
        int verticalSpaceCount = gameState.game.height + 1;
        int verticalPadding = 2 * verticalSpaceCount;
        int horizontalPadding = 2 * horizontalSpaceCount;

        int height = this.getHeight();
        int width = this.getWidth();

        // Before the first layout pass the view can report zero size. In that case a share of the
        // display is used instead: four fifths of the height in portrait and five sixths in
        // landscape, with the full width in portrait and five sixths of it in landscape.
        if (height <= 0 || width <= 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (height <= 0) {
                int orientation = this.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    height = 4 * displayMetrics.heightPixels / 5;
                else
                    height = 5 * displayMetrics.heightPixels / 6;
            }

            if (width <= 0) {
                int orientation = this.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    width = displayMetrics.widthPixels;
                else
                    width = 5 * displayMetrics.widthPixels / 6;
            }

            // Logs the measured size next to the size used, so a fallback layout can be traced.
            CatchException.log(String.format("computeMetrics height=%d width=%d --> %d %d",
                    this.getHeight(), this.getWidth(), height, width));
        }
        // Takes the smaller of the two per-tile sizes so the board fits in both directions, even
        // though one direction is left with spare room.
        result.tileSize = Math.min((height - verticalPadding) / gameState.game.height,
                (width - horizontalPadding) / gameState.game.width);

        // Shares the space left after the tiles among the gap slots. The smaller result is used so
        // the gap is the same horizontally and vertically.
        result.gap = Math.min((height - result.tileSize * gameState.game.height) / verticalSpaceCount,
                (width - result.tileSize * gameState.game.width) / horizontalSpaceCount);

        // Only the gaps between tiles are counted, not the outer margins, so the offsets below
        // centre the tiles themselves.
        result.boardWidth = gameState.game.width * result.tileSize + result.gap * (gameState.game.width - 1);
        result.boardHeight = gameState.game.height * result.tileSize + result.gap * (gameState.game.height - 1);

        // Splits the leftover space evenly on both sides. An odd pixel goes to the right or
        // bottom.
        result.offsetX = (width - result.boardWidth) / 2;
        result.offsetY = (height - result.boardHeight) / 2;

        return result;
    }


    /**
     * Maps a displayed cell value to its image. -1 gives the cell's own back, -2 gives the blank
     * tile, and any other value is a logo index. Example: with width 4, the hidden cell (1, 2)
     * gives back index 2 * 4 + 1 = 9. Any other negative value would index photoBitmaps out of
     * range.
     */
    private Bitmap getTileBitmap(int tileNumber, int x, int y, int width) {
        switch (tileNumber) {
            case -1: // hidden tile
                return unknownTileBitmaps [y * width + x];
            case -2: // removed (matched) tile
                return blankTileBitmap;
            default:
                return photoBitmaps[tileNumber];
        }
    }

    /**
     * Delegates scoring to the hosting activity.
     */
    private void addScore() {
        ((MemoryActivity) context).incScore();
    }

    /**
     * Returns a new bitmap filled with the colour, with src composited onto it. Because the
     * destination is fully covered before SRC_ATOP is applied, src's opaque pixels show, while its
     * transparent areas take the colour. The result's alpha is the colour's alpha. src is left
     * untouched; recycling it is up to the caller.
     */
    public static Bitmap getUnknownBitmap(Bitmap src, int color) {

        Bitmap result =  Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint  = new Paint();
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(Color.alpha(color),Color.red(color), Color.green(color),Color.blue(color));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(src, rect, rect, paint);

        return result;
    }

    /**
     * Same compositing as getUnknownBitmap but on opaque white, so a logo's transparent areas
     * become white and the tile is fully opaque.
     */
    public static Bitmap getWhiteBackgroundLogoBitmap(Bitmap src) {

        Bitmap result =  Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint  = new Paint();
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(255,255, 255,255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(src, rect, rect, paint);

        return result;
    }


    /**
     * Asks the hosting activity to show its win screen.
     */
    private void showWinScreen() {
        ((MemoryActivity) context).showWin();
    }


    /**
     * Fills photoResIds with one distinct, resolvable drawable per pair, reading the shuffle list
     * from shuffleIndex onward. Names that resolve to 0 (no such drawable) or to an id already
     * chosen are skipped. When the cursor reaches the end of the list, the selection starts over
     * on a freshly shuffled list. Between wraps the list must therefore yield at least tilesCount
     * distinct resolvable names.
     */
    public void addPhotos() {
        int index;
        // Half the cell count, rounded down. A 4 x 5 board needs 10 pairs.
        int tilesCount = gameState.game.width * gameState.game.height / 2;

        photoResIds.clear();
        photoNames.clear();
        for (int i = 0; i < tilesCount; i++) {

            do {
                index = shuffleIndex;
                String fname = logoFiles.get(gameState.shuffleList.get(index));
                shuffleIndex++;

                // Checked after the increment, so the entry read on the wrapping step is dropped.
                // Example: with 10 entries and the cursor at 9, entry 9 is read, the cursor
                // becomes 10, and the round restarts without using it.
                if (shuffleIndex >= gameState.shuffleList.size()) {
                    shuffleIndex = 0;
                    photoResIds.clear();
                    photoNames.clear();
                    gameState.shufflePosition = 0;
                    Collections.shuffle(gameState.shuffleList);
                    // Set to -1 because the for loop's increment brings i back to 0. Everything
                    // already picked was cleared just above, so all pairs are chosen again from
                    // the new order.
                    i = -1;
                    break;
                }

                // Looks the name up among this package's drawables. The result is 0 when the name
                // has no matching drawable.
                int value = getResources().getIdentifier(fname, "drawable", context.getPackageName());

                if (!photoResIds.contains(value) && (0 != value)) {
                    photoResIds.add(value);
                    photoNames.add(fname);
                    break;
                }
            } while (true);
        }
    }

    /**
     * Ends a game in a fixed order: stop the clock, reveal every tile, record the winner, show the
     * win screen, then redraw so the revealed board is painted.
     */
    void finishGame() {
        ((MemoryActivity) context).stopTimer();
        gameState.game.showAllTiles();
        ((MemoryActivity) context).markWinner();
        showWinScreen();
        invalidate();
    }

    /**
     * Reports the view's own cursor, not state.shufflePosition. init reads that state field on
     * entry, so storing this value there would let the next board continue the same order.
     */
    public int getShufflePosition() {
        return shuffleIndex;
    }

    /**
     * Must run before the first size change or draw. It selects the category's logo array, keeps
     * or creates the shuffle order, keeps or randomises the palette, chooses the pairs and sizes
     * the bitmap arrays. The bitmaps themselves are created later in onSizeChanged.
     */
    public void init( GameState state, SoundManager sm, boolean keepColorScheme) {
        gameState = state;
        soundManager = sm;

        Resources res = getResources();
        TypedArray categoryImages;

        // Category numbers map to fixed integer-array resources. An unknown number falls back to
        // the same array as 0.
        switch (state.category) {
            case 0: categoryImages = res.obtainTypedArray (R.array.logo_global); break;
            case 1: categoryImages = res.obtainTypedArray(R.array.all_logos); break; //"ALL_LOGOS"
            case 2: categoryImages = res.obtainTypedArray(R.array.logo_retro); break;
            case 3: categoryImages = res.obtainTypedArray(R.array.logo_anglia); break;
            case 4: categoryImages = res.obtainTypedArray(R.array.logo_argentyna); break;
            case 5: categoryImages = res.obtainTypedArray(R.array.logo_australia); break;
            case 6: categoryImages = res.obtainTypedArray(R.array.logo_austria); break;
            case 7: categoryImages = res.obtainTypedArray(R.array.logo_belgia); break;
            case 8: categoryImages = res.obtainTypedArray(R.array.logo_brazylia); break;
            case 9: categoryImages = res.obtainTypedArray(R.array.logo_czechy); break;
            case 10: categoryImages = res.obtainTypedArray(R.array.logo_czile); break;
            case 11: categoryImages = res.obtainTypedArray(R.array.logo_dania); break;
            case 12: categoryImages = res.obtainTypedArray(R.array.logo_finlandia); break;
            case 13: categoryImages = res.obtainTypedArray(R.array.logo_francja); break;
            case 14: categoryImages = res.obtainTypedArray(R.array.logo_hiszpania); break;
            case 15: categoryImages = res.obtainTypedArray(R.array.logo_holandia); break;
            case 16: categoryImages = res.obtainTypedArray(R.array.logo_indonezja); break;
            case 17: categoryImages = res.obtainTypedArray(R.array.logo_kanada); break;
            case 18: categoryImages = res.obtainTypedArray(R.array.logo_kolumbia); break;
            case 19: categoryImages = res.obtainTypedArray(R.array.logo_meksyk); break;
            case 20: categoryImages = res.obtainTypedArray(R.array.logo_niemcy); break;
            case 21: categoryImages = res.obtainTypedArray(R.array.logo_norwegia); break;
            case 22: categoryImages = res.obtainTypedArray(R.array.logo_nowa_zelandia); break;
            case 23: categoryImages = res.obtainTypedArray(R.array.logo_polska); break;
            case 24: categoryImages = res.obtainTypedArray(R.array.logo_portugalia); break;
            case 25: categoryImages = res.obtainTypedArray(R.array.logo_rosja); break;
            case 26: categoryImages = res.obtainTypedArray(R.array.logo_szwajcaria); break;
            case 27: categoryImages = res.obtainTypedArray(R.array.logo_szwecja); break;
            case 28: categoryImages = res.obtainTypedArray(R.array.logo_turcja); break;
            case 29: categoryImages = res.obtainTypedArray(R.array.logo_ukraina); break;
            case 30: categoryImages = res.obtainTypedArray(R.array.logo_usa); break;
            case 31: categoryImages = res.obtainTypedArray(R.array.logo_wlochy); break;
            default: categoryImages = res.obtainTypedArray(R.array.logo_global); break;
        }

        // Cleared first so that calling init again for a new board does not append a second copy
        // of the category.
        categoryResIds.clear();
        for(int i=0;i<categoryImages.length();i++)
            categoryResIds.add(categoryImages.getInt(i,0)); // add all logos by id to category list



        // The values are copied into categoryResIds before this, and a TypedArray must be recycled
        // once it is read.
        categoryImages.recycle();

        shuffleIndex = state.shufflePosition;

        // Only an empty list is rebuilt. A non-empty one is kept, so later boards keep consuming
        // the same shuffled order from the saved position.
        if (state.shuffleList.size() == 0)
            makeShuffle();

        // With keepColorScheme true, the palette index already in state is reused.
        if (keepColorScheme == false)
            randomizeColorScheme();
        addPhotos();

        // Sized from the pairs actually chosen. The back array gets two slots per pair, one per
        // cell.
        photoBitmaps = new Bitmap[ photoResIds.size()];
        unknownTileBitmaps = new Bitmap[photoResIds.size() * 2];
    }

    /**
     * Builds one tinted back image per cell, row by row. In portrait a board row takes its colours
     * from consecutive palette entries in steps of 7. In landscape the 10x7 palette is first
     * transposed into tilePalette, so a row takes 10-wide steps from one palette column.
     * layout must already be computed.
     */
    public void loadNextUnknownBitmaps(boolean changeColor) {

        // Needs layout, because the question image is decoded and cropped to layout.tileSize.
        Resources res = context.getResources();

        questionBitmap = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(context,
                res,R.drawable.question_button, layout.tileSize, layout.tileSize, Bitmap.Config.ARGB_8888);
        // A failed decode is only logged here. The crop below still receives the null value.
        if (questionBitmap == null)
            CatchException.log(
                    String.format(Locale.ENGLISH, "unknownBitmap_1==null, tileSize=%d ", layout.tileSize));

        if (changeColor)
            randomizeColorScheme();

        // The palette index is read after any re-randomisation above, so a changed colour takes
        // effect on this same call.
        String[] palette = colorPalettes.get(gameState.randomColorArray);

        int myIdx = 0;
        // In portrait one board row advances through one palette row of 7 entries.
        int step = 7;

        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Transpose: entry j + i (column j, row i/7) goes to position myIdx in column-major
            // order. Example: palette[1], [8], [15]... become tilePalette[10], [11],
            // [12]...
            for (int j = 0; j < 7; j++)
            {
                for (int i = 0; i < palette.length; i += 7)
                {
                    tilePalette[myIdx] = palette[j + i];
                    myIdx++;
                }
            }
            // A transposed palette column holds 10 entries, so each board row steps 10 in
            // tilePalette.
            step = 10;
        } else
            tilePalette = palette;

        // Fills backs row by row: board row k uses entries k * step up to k * step + width - 1.
        // Example in portrait with width 4: rows use entries 0-3, 7-10, 14-17 and so on. At most
        // 10 rows in portrait and 7 in landscape get backs; any later slots stay null, and onDraw
        // skips null images.
        myIdx = 0;
        boolean done = false;

        for (int j=0; j < tilePalette.length;j+=step) {
            for(int i=0;i<gameState.game.width;i++) {
                // A fresh crop is made for every cell because it is recycled as soon as
                // getUnknownBitmap has copied it into a new bitmap.
                Bitmap bitmap = scaleCenterCrop(questionBitmap, layout.tileSize, layout.tileSize);
                unknownTileBitmaps[myIdx] = getUnknownBitmap(bitmap, Color.parseColor(tilePalette[j+i]));
                if (bitmap != null)
                    bitmap.recycle();

                myIdx++;
                if (myIdx >= unknownTileBitmaps.length) {
                    done = true;
                    break;
                }
            }
            if (done)
                break;
        }
    }

    /**
     * Builds each logo at the tile size: decode a downsampled copy near tileSize, centre-crop it
     * to a square, then flatten it onto white. Each intermediate bitmap is recycled once the next
     * one exists. photoResIds and layout must already be set.
     */
    public void loadPhotos() {

        Resources res = getResources();

        for (int i = 0; i < photoBitmaps.length; i++) {

            photoBitmaps[i] =  BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(context,
                    res, photoResIds.get(i),layout.tileSize, layout.tileSize, Bitmap.Config.ARGB_8888);

            Bitmap bitmap = scaleCenterCrop(photoBitmaps[i], layout.tileSize, layout.tileSize);
            if (photoBitmaps[i] != null)
                photoBitmaps[i].recycle();

            photoBitmaps[i] =  getWhiteBackgroundLogoBitmap(bitmap);
            if (bitmap != null)
                bitmap.recycle();
        }
    }

    /**
     * Puts the position of every non-zero category entry into the shuffle list, then randomises
     * the order. shuffleIndex is not reset here, so the caller decides where reading resumes.
     */
    public void makeShuffle() {
        gameState.shuffleList.clear();
        for (int i = 0; i < categoryResIds.size(); i++) {
            if (categoryResIds.get(i) != 0) {
                gameState.shuffleList.add(i);
            }
        }
        Collections.shuffle(gameState.shuffleList);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A density of 0 turns off density scaling in drawBitmap, so tiles are drawn at the exact
        // pixel sizes computed in layout.
        canvas.setDensity(0);

        for (int x = 0; x < gameState.game.width; ++x) {
            for (int y = 0; y < gameState.game.height; ++y) {

                // Cell position is the offset plus whole tile-and-gap strides. Example with tile
                // 267, gap 2 and offsetX 3: column 2 starts at 3 + 2 * 269 = 541.
                int leftX = layout.offsetX + x * (layout.tileSize + layout.gap);
                int topY = layout.offsetY + y * (layout.tileSize + layout.gap);

                // The board is indexed column first, [x][y].
                int tileNumber = gameState.game.displayedBoard[x][y];
                Bitmap bmp = getTileBitmap (tileNumber, x, y, gameState.game.width);

                // Recycled bitmaps can still sit in the arrays after recycleBitmap, so they are
                // skipped here rather than drawn.
                if(bmp != null && (!bmp.isRecycled()))
                    canvas.drawBitmap(bmp, leftX, topY, null);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {

        super.onSizeChanged(w, h, ow, oh);

        // Layout comes first, because every bitmap below is built at the new tile size.
        layout = computeLayout();

        // Releases the previous backs, logos and question image before they are replaced. The
        // arrays must already exist, which needs an earlier init.
        recycleBitmapNextLevel();
        loadNextUnknownBitmaps (false);

        // Replaces the decoded question image with a tinted copy in a fixed opaque colour. The
        // decoded copy and the crop are both recycled.
        Bitmap bitmap = scaleCenterCrop(questionBitmap, layout.tileSize, layout.tileSize);
        if ((questionBitmap !=null) && (!questionBitmap.isRecycled()))
            questionBitmap.recycle();
        questionBitmap = getUnknownBitmap(bitmap, Color.parseColor("#ff00a9f6"));
        if (bitmap != null)
            bitmap.recycle();

        if ((blankTileBitmap !=null) && (!blankTileBitmap.isRecycled()))
            blankTileBitmap.recycle();
        // Translucent grey: alpha 150 of 255 is about 59 percent opaque, so the background partly
        // shows through matched cells.
        blankTileBitmap = Bitmap.createBitmap(layout.tileSize, layout.tileSize, Bitmap.Config.ARGB_8888);
        blankTileBitmap.eraseColor(Color.argb(150, 180, 180, 180));

        loadPhotos();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking keeps only the action type, so ACTION_POINTER_DOWN matches whatever pointer
        // index is packed into the upper bits.
        int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                // While a revealed pair waits to be resolved, touches are refused, so no third
                // tile can be opened.
                if (gameState.game.isWaitingForTimeout())
                    return false;

                // The pointer that went down is used, so a second finger is located by its own
                // position. Adding gap gives each tile a hit area that also covers the gap before
                // it. Example with tile 267, gap 2: x = offsetX + 266 maps to 268 / 269 = column
                // 0, and offsetX + 267 maps to column 1.
                int actionX = (int)event.getX(event.getActionIndex()) - layout.offsetX + layout.gap;
                int actionY = (int)event.getY(event.getActionIndex()) - layout.offsetY + layout.gap;

                // Needed because integer division rounds toward zero: a point just left of the
                // board would otherwise divide to column 0.
                if (actionX < 0 || actionY < 0) return false;

                int gridX = actionX / (layout.tileSize + layout.gap);
                int gridY = actionY / (layout.tileSize + layout.gap);

                // Only upper bounds are checked here, since negative values were already rejected
                // above.
                if (gridX < gameState.game.width && gridY < gameState.game.height) {
                    // The first touch on a cell starts the game.
                    if (!gameState.game.isStarted()) {
                        gameState.game.start();
                    }
                    // Haptics, sound and scoring happen only when click returns true. Otherwise
                    // the touch is still consumed and the board redrawn.
                    if (gameState.game.click(gridX, gridY)) {
                        this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                        // A second tile is now showing, so the pair is resolved later by the
                        // timer. A wrong pair scores only in single-player mode, while a right
                        // pair always scores.
                        if (gameState.game.isWaitingForTimeout()) {
                            startTimeoutCountdown();

                            if (gameState.game.wasLastClickIncorrect()) {
                                soundManager.playClick();
                                if (gameState.numberOfPlayers == 1) {
                                    addScore();
                                }
                            } else {
                                soundManager.playCorrect();
                                addScore();
                            }

                        } else {
                            // Only one tile of a pair is showing, so only the click sound plays.
                            soundManager.playClick();
                        }
                    }
                    invalidate();
                    return true;
                }

                // Touches right of or below the grid are not consumed.
                return false;
            default:
                return false;

        }
    }

    /**
     * Releases every bitmap the view owns, including the blank tile. Array entries are not set to
     * null, so onDraw depends on its isRecycled check after this call.
     */
    public void recycleBitmap() {

        for (int i =0; i<photoBitmaps.length;i++) {
            if(photoBitmaps[i] != null)
                photoBitmaps[i].recycle();
        }

        for (int i =0; i< unknownTileBitmaps.length;i++) {
            if(unknownTileBitmaps[i] != null)
                unknownTileBitmaps[i].recycle();
        }

        if(blankTileBitmap != null)
            blankTileBitmap.recycle();

        if(questionBitmap != null)
            questionBitmap.recycle();
    }


    /**
     * Same as recycleBitmap but keeps blankTileBitmap. onSizeChanged recycles and replaces that
     * bitmap on its own.
     */
    public void recycleBitmapNextLevel() {

        for (int i =0; i<photoBitmaps.length;i++) {
            if(photoBitmaps[i] != null)
                photoBitmaps[i].recycle();
        }

        for (int i =0; i<unknownTileBitmaps.length;i++) {
            if(unknownTileBitmaps[i] != null)
                unknownTileBitmaps[i].recycle();
        }

        if(questionBitmap != null)
            questionBitmap.recycle();
    }


    /**
     * Note the argument order is height then width; every caller here passes tileSize for both.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Example: a 200 x 100 source cropped to 50 x 50. xScale is 0.25 and yScale is 0.5, so
        // scale is 0.5. The scaled image is 100 x 50 at left -25, so 25 pixels are cut from each
        // side.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        // The source is stretched into targetRect. Parts outside the destination bounds are simply
        // not drawn, which performs the crop.
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    public void startTimeoutCountdown() {

        // Each call schedules one task on the shared timer, 600 ms from now.
        int delay = 600; // delay (ms) before the revealed pair is resolved
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread posts the work back, so the game state, the activity calls and
                // invalidate all run on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // afterTimeout runs first so that isDone reflects the resolved pair. Play
                        // then either passes to the next player with a redraw, or ends through
                        // finishGame.
                        gameState.game.afterTimeout();

                        if (!gameState.game.isDone()) {
                            ((MemoryActivity) context).nextPlayer();
                            ((MemoryActivity) context).showActivePlayer();
                            invalidate();
                        } else {
                            finishGame();
                        }
                    }
                });
            }
        }, delay);
    }

    /**
     * Pixel geometry produced by computeLayout. Offsets locate the top-left corner of tile (0, 0),
     * and board sizes include only the gaps between tiles.
     */
    static class BoardLayout {
        int tileSize;
        /**
         * Spacing between neighbouring tiles. onTouchEvent also uses it to shift the hit areas.
         */
        int gap;
        int boardWidth;
        int boardHeight;
        int offsetX;
        int offsetY;
    }
}
