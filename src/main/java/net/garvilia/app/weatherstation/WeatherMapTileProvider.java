/*
 * Supplies map overlay tiles by downloading each weather tile, drawing it onto a fresh 256 by 256
 * bitmap through a Paint whose alpha sets the opacity, and encoding the result as PNG. The host
 * comes from the system property "weatherstation.server", or the default if it is unset. Layer,
 * zoom, x and y are filled in for each request. setLayerType must be called before tiles are asked
 * for, since buildUrl passes layerType to String.replace, which throws on null. A failed download
 * or an answer that is not an image gives a null tile.
 */
package net.garvilia.app.weatherstation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WeatherMapTileProvider implements TileProvider
{
	private static final String FORMAT = "{host}/map/{type}/{zoom}/{x}/{y}.png?appid=YOUR_OPENWEATHERMAP_API_KEY";
	private String layerType;
	/**
	 * The host is substituted once when the object is built, so changing the property later
	 * affects only new providers.
	 */
	private  String urlTemplate = FORMAT.replace("{host}", System.getProperty("weatherstation.server", "https://tile.openweathermap.org"));
	private Paint tilePaint = new Paint();
	
	public WeatherMapTileProvider()
	{
		// 75 percent gives an alpha of round(191.25) = 191.
		setOpacity(75);
	}
	
	public void setLayerType(String type)
	{
		layerType = type;
	}
	
	public void setOpacity(int value)
	{
		// Turns a percentage into a 0..255 alpha, e.g. 100 gives 255 and 40 gives 102.
		tilePaint.setAlpha((int)Math.round(value * 2.55));
	}
	
	@Override
    public final Tile getTile(int x, int y, int z) 
	{
        URL url = buildUrl(x, y, z);
        // Stays null when the download fails or its answer is not an image.
        Tile result = null;

        ByteArrayOutputStream out = null;
        InputStream stream = null;
            try 
            {                
                stream = url.openConnection().getInputStream();
            	
                // decodeStream returns null for data it cannot decode; that case is turned into an
                // IOException so the same catch handles it.
                Bitmap b = BitmapFactory.decodeStream(stream);
                if (b == null)
                    throw new IOException("The tile is not an image: " + url);
            	// Redrawing applies tilePaint's alpha; the source is drawn at its own size at the
            	// top-left, so anything past 256 pixels is cut off.
            	b = drawOnTile(b);
            	
            	out = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                byte[] data = out.toByteArray();
                // The declared size matches the 256 by 256 bitmap made in drawOnTile.
                result = new Tile(256, 256, data);                
            } 
            catch (IOException e) 
            {
                // Only the stack trace is printed; result stays null.
                e.printStackTrace();                            
            } 
            finally 
            {                
                // Both streams are closed whether or not decoding worked; close errors are dropped
                // so they cannot replace the result.
                if (stream != null) 
                {
                    try 
                    {
                        stream.close();
                    } 
                    catch (IOException ignored) { }
                }
                if (out != null) 
                {
                    try 
                    {
                        out.close();
                    } 
                    catch (IOException ignored) { }
                }
            }       
        return result;
    }

    private URL buildUrl(int x, int y, int zoom) 
    {
        String url = urlTemplate;
        url = url.replace("{type}", layerType);
        url = url.replace("{x}", Integer.toString(x));
        url = url.replace("{y}", Integer.toString(y));
        url = url.replace("{zoom}", Integer.toString(zoom));
        try 
        {
            return new URL(url);
        } 
        catch (MalformedURLException throwable) 
        {
            // An unchecked error, so getTile's IOException catch does not handle it; only a
            // malformed host property or layer name gets here.
            throw new AssertionError(throwable);
        }
    }
    
    private Bitmap drawOnTile(Bitmap b)
    {
    	// ARGB_8888 keeps the alpha channel, so the reduced opacity survives the PNG encoding.
    	Bitmap result = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
    	Canvas c = new Canvas(result);
    	c.drawBitmap(b, 0f, 0f, tilePaint);
    	return result;
    }
    
}
