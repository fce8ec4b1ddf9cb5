/*
 * Builds the web address of each map overlay tile from a fixed template, filling in layer name,
 * zoom, x and y in that order. The layer set through setLayerType wins; until it is set, the layer
 * given to the constructor is used.
 */
package net.garvilia.app.weatherstation;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class OpenWeatherTileUrlProvider  extends UrlTileProvider
{
	// arguments: layer type, zoom, x, y
	private static final String URL_FORMAT = "http://tile.openweathermap.org/map/%s/%s/%s/%s.png?appid=YOUR_OPENWEATHERMAP_API_KEY";	
	private String defaultType;
	private String layerType;
	
	public OpenWeatherTileUrlProvider( String defType)
	{
		 // Tiles are declared as 256 by 256 pixels.
		 super(256, 256);
		 defaultType = defType;		 
	}
	
	public void setLayerType(String type)
	{
		layerType = type;
	}
	
	@Override
	public URL getTileUrl(int x, int y, int zoom)
	{		
		// The pattern has no grouping separator, so a whole number such as 1234 formats as "1234".
		DecimalFormat myFormatter = new DecimalFormat("#.##");
		String xText = myFormatter.format(x);
		String yText = myFormatter.format(y);
		String zoomText = myFormatter.format(zoom);

		try
		{
			return new URL(String.format(URL_FORMAT, layerType != null ? layerType : defaultType, zoomText, xText, yText) );
		}
		catch (MalformedURLException e)
		{
			
		}
		// Reached only when the address cannot be built; null then means no tile for that spot.
		return null;
	}
	
}
