package app.core;

import android.content.ClipData;
import android.os.Build;
import android.view.View;

public final class FavoriteDragListener implements View.OnLongClickListener {

    public final StationInfo station;

    public FavoriteDragListener(StationInfo station) {
        this.station = station;
    }

    @Override
    public final boolean onLongClick(View view) {
        StationInfo station = this.station;
        // The station id goes into the clip and also into the local state,
        // which FavoriteDropListener reads back as a String.
        String stationId = station != null ? station.id : null;
        if (stationId == null) {
            return false;
        }
        ClipData clipData = ClipData.newPlainText("favorite_station_id", stationId);
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
        // startDragAndDrop exists from API 24. Older versions use startDrag with the same
        // arguments.
        if (Build.VERSION.SDK_INT >= 24) {
            view.startDragAndDrop(clipData, shadowBuilder, stationId, 0);
        } else {
            view.startDrag(clipData, shadowBuilder, stationId, 0);
        }
        // Returning true consumes the long click.
        return true;
    }
}
